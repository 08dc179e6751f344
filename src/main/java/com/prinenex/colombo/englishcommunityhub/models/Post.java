/*
 * Models a community post as a Firebase Realtime Database record with author details, content,
 * link, category and a star tally. The empty constructor and public fields serve reads, the
 * seven-argument constructor starts a post with zero stars and an empty stars map, and toMap
 * flattens every field, the stars map included, for writes.
 */
package com.prinenex.colombo.englishcommunityhub.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Post {
    public String uid;
    public String photoUrl;
    public String author;
    public String title;
    public String body;
    public String websiteUrl;
    public String category;
    /**
     * Starts at zero for a new post; toMap writes it and the stars map under separate keys.
     */
    public int starCount = 0;
    public Map<String, Boolean> stars = new HashMap<>();

    public String getUid(){ return uid;}

    public Post() {

    }
    public Post(String uid, String photoUrl, String author, String title,
                String body, String websiteUrl, String category) {
        this.uid = uid;
        this.photoUrl = photoUrl;
        this.author = author;
        this.title = title;
        this.body = body;
        this.websiteUrl = websiteUrl;
        this.category = category;
    }

    public String getTitle(){return title;}
    public String getBody(){return body;}

    @Exclude
    public Map<String, Object> toMap(){
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("photoUrl", photoUrl);
        result.put("author", author);
        result.put("websiteUrl", websiteUrl);
        result.put("title", title);
        result.put("body", body);
        result.put("category", category);
        result.put("starCount", starCount);
        result.put("stars", stars);

        return result;
    }
}
