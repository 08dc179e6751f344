/*
 * Represents a report filed against a post, stored in the Firebase Realtime Database with the
 * post's key, a report type and a reply slot. A new report begins with an empty reply, and toMap
 * turns all seven fields into the map used for writes.
 */
package com.prinenex.colombo.englishcommunityhub.models;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class Report {
    private String uid;
    private String author;
    private String title;
    private String body;
    private String reply;
    private String post_key;
    private String report_type;

    public String getUid() {return uid;}
    public String getTitle() { return title; }

    public Report(){

    }

    public Report(String uid, String author, String title, String body, String post_key, String report_type){
        this.uid = uid;
        this.author = author;
        this.title = title;
        this.body = body;
        // A new report has no reply yet, so toMap writes an empty string rather than null under
        // reply.
        this.reply = "";
        this.post_key = post_key;
        this.report_type = report_type;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("uid", uid);
        result.put("author", author);
        result.put("title", title);
        result.put("body", body);
        result.put("post_key", post_key);
        result.put("report_type", report_type);
        result.put("reply", reply);

        return result;
    }
}
