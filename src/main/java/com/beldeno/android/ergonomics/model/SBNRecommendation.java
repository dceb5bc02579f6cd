/*
 * Holds one recommendation's objectId, title, text and category, set once in the constructor.
 * objectId has no getter, so only the other three can be read back.
 */
package com.beldeno.android.ergonomics.model;

/**
 * A recommendation row of the local recommendation table.
 */
public class SBNRecommendation {

    private String objectId;
    private String title;
    private String text;
    private String category;

    public SBNRecommendation(String objectId, String title, String text, String category) {
        this.objectId = objectId;
        this.title = title;
        this.text = text;
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getCategory() {
        return category;
    }
}
