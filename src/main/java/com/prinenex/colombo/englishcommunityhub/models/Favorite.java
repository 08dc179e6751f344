/*
 * Holds a saved site's title and URL as a Firebase Realtime Database record; the empty constructor
 * and public fields let the database fill it, and toMap builds the map used for writes.
 */
package com.prinenex.colombo.englishcommunityhub.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Favorite {
    public String title;
    public String websiteUrl;

    public String getTitle(){return title;}
    public String getWebsiteUrl(){return websiteUrl;}

    public Favorite(){

    }
    public Favorite(String title, String websiteUrl){
        this.title = title;
        this.websiteUrl = websiteUrl;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("websiteUrl", websiteUrl);
        result.put("title", title);

        return result;
    }
}
