package com.nortevia.rahesukoon.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Passed between components as a Parcelable; writeToParcel and the private constructor must read
 * and write the fields in the same order.
 */
public class ParcelItem implements Parcelable {

    private int sortOrder;
    private int level;
    private int points;
    private String name;
    private String iconName;
    private String colorName;

    public String getColorName() {
        return colorName;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPoints() {
        return points;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is sortOrder, level, points, name, iconName, colorName; any reorder or
        // new field must be mirrored in the Parcel constructor or values shift.
        dest.writeInt(sortOrder);
        dest.writeInt(level);
        dest.writeInt(points);
        dest.writeString(name);
        dest.writeString(iconName);
        dest.writeString(colorName);
    }

    public static final Creator<ParcelItem> CREATOR
            = new Creator<ParcelItem>() {
        public ParcelItem createFromParcel(Parcel in) {
            return new ParcelItem(in);
        }

        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote; strings may come back null if they were
     * written as null.
     */
    private ParcelItem(Parcel in) {
        sortOrder = in.readInt();
        level = in.readInt();
        points = in.readInt();
        name = in.readString();
        iconName = in.readString();
        colorName = in.readString();
    }

    /**
     * Needed for building items in code, since the Parcel constructor is private.
     */
    public ParcelItem() {

    }
}
