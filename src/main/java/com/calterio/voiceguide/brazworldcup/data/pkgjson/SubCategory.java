/*
 * Holds one named group of statements. The JSON constructor builds a Statement for each entry of
 * the "statements" array and passes on the package and category ids, while the empty constructor
 * and the setters let callers assemble a group by hand.
 */
package com.calterio.voiceguide.brazworldcup.data.pkgjson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/** A titled group of statements: one group of the voice list. */
public class SubCategory {

    private String name;
    private LinkedList<Statement> statementList = new LinkedList<Statement>();

    public SubCategory() {
    }

    public SubCategory(JSONObject json, String pkgId, String catId) {
        name = json.optString("name");
        JSONArray statements = json.optJSONArray("statements");
        // A missing "statements" array leaves the list empty rather than failing.
        for (int i = 0; statements != null && i < statements.length(); i++) {
            statementList.add(new Statement(statements.optJSONObject(i), pkgId, catId));
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LinkedList<Statement> getStatementList() {
        return statementList;
    }

    public void setStatementList(LinkedList<Statement> list) {
        statementList = list;
    }
}
