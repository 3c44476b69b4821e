/*
 * Plain holder for a card's label, text, detail and number, with getters and setters that only
 * read and write those fields; it has no database or parcel conversion of its own.
 */
package com.nortevia.rahesukoon.model;

public class Card {

    private String label;
    private String text;
    private String detail;
    private int number;

    public String getText() {
        return text;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
