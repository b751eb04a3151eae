package com.calterio.voiceguide.brazworldcup.data.pkgjson;

import org.json.JSONObject;

/**
 * One phrase of a voice package: the Chinese subject, the foreign text and the name of its audio
 * file under pkg/<pkgId>/files/. Statements are shared by the category lists, the favourite list and
 * the search results, so the favourite flag set on one is seen by every screen.
 */
public class Statement {

    private String id;
    private String subject;
    private String text;
    private String mp3;
    private String pkgId;
    private String catId;
    private boolean userOld;
    private String voice;
    private boolean collection;

    public Statement(JSONObject json, String pkgId, String catId) {
        id = json.optString("id");
        subject = json.optString("subject");
        text = json.optString("text");
        mp3 = json.optString("mp3");
        // A statement with its own recording names the file in "voice" and sets "userOld".
        userOld = json.optBoolean("userOld");
        voice = json.has("voice") ? json.optString("voice") : null;
        this.pkgId = pkgId;
        this.catId = catId;
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public String getMp3() {
        return mp3;
    }

    public String getPkgId() {
        return pkgId;
    }

    public String getCatId() {
        return catId;
    }

    public boolean isUserOld() {
        return userOld;
    }

    public String getVoice() {
        return voice;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
