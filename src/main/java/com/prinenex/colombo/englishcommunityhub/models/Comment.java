/*
 * Holds one comment as stored in Firebase. Its public fields map to the node's children, and
 * children with no matching field are ignored on read.
 */
package com.prinenex.colombo.englishcommunityhub.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Comment {
    public String uid;
    public String author;
    public String text;
    public String photoUrl;

    /**
     * Firebase needs this no-argument constructor to create comments from snapshots.
     */
    public Comment() {

    }

    public Comment(String uid, String author, String text, String photoUrl) {
        this.uid = uid;
        this.author = author;
        this.text = text;
        this.photoUrl = photoUrl;
    }
}
