package com.calterio.voiceguide.brazworldcup.data.pkgjson;

import java.util.LinkedList;

/**
 * One voice package ("83" English, "84" Portuguese) as VoiceGuideBusiness.getPkgData reads it: its
 * categories and the live list of its favourites (newest first), shared by every screen.
 */
public class VoiceArchive {

    private String id;
    private LinkedList<Category> listOfCategory = new LinkedList<Category>();
    private LinkedList<Statement> favList = new LinkedList<Statement>();

    public VoiceArchive(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public LinkedList<Category> getListOfCategory() {
        return listOfCategory;
    }

    public LinkedList<Statement> getFavList() {
        return favList;
    }
}
