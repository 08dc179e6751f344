package com.prinenex.colombo.englishcommunityhub.helpers;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prinenex.colombo.englishcommunityhub.Variables;

public class FireRemoteConfig {

    // Prevent instantiation
    private FireRemoteConfig(){}

    /**
     * Fetches and activates the remote values, at most once an hour, and flags an update when
     * the published version_number is above this build's version code, 8.
     */
    public static void initFirebaseConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.fetch(3600).addOnCompleteListener(task -> {
            if (task.isSuccessful()) remoteConfig.activate();
            Variables.updateAvailable = remoteConfig.getLong("version_number") > 8L;
        });
    }
}
