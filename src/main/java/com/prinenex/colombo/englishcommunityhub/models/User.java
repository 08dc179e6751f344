package com.prinenex.colombo.englishcommunityhub.models;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class User {
    public String username;
    public String email;
    public String photoUrl;

    /**
     * Firebase needs this no-argument constructor to create users from snapshots.
     */
    public User() {

    }

    public User(String username, String email, String photoUrl) {
        this.username = username;
        this.email = email;
        this.photoUrl = photoUrl;
    }
}
