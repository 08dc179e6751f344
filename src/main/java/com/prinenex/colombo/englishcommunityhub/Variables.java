package com.prinenex.colombo.englishcommunityhub;

import com.prinenex.colombo.englishcommunityhub.models.Post;

/**
 * App-wide state shared between screens for the running process.
 */
public class Variables {
    public static boolean isPro = false;
    public static boolean showLogs = false;

    // Signed-in user, filled by MainActivity's auth listener and FirebaseHelper.writeNewUser
    public static String currentUserName;
    public static String currentUserPhotoUrl;
    public static int currentUserReputation = 0;
    public static int currentPostsCount = 0;

    public static String currentCategory;
    public static String filterText = "";
    public static Post selectedPost;

    // Update card
    public static boolean testingHangManCard = false;
    public static boolean displayUpdateCard = true;
    public static boolean updateAvailable = false;
}
