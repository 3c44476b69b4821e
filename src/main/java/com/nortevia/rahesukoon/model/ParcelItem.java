/*
 * Carries a chapter's course, part and chapter ids, its names and its result across Android
 * components as a Parcelable. writeToParcel flattens the six fields in a fixed order, and the
 * private Parcel constructor reads them back in that same order when CREATOR is used. The public
 * no-argument constructor plus the setters build an instance before it is written.
 */
package com.nortevia.rahesukoon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelItem implements Parcelable {

    private int courseId;
    private int partId;
    private int chapterId;
    private String partName;
    private String chapterName;
    private String result;

    public String getResult() {
        return result;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setPartId(int partId) {
        this.partId = partId;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getChapterId() {
        return chapterId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are written.
        return 0;
    }

    public int getPartId() {
        return partId;
    }

    public int getCourseId() {
        return courseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is courseId, partId, chapterId, partName, chapterName, result; any
        // reorder or new field must be mirrored in the Parcel constructor or values shift.
        dest.writeInt(courseId);
        dest.writeInt(partId);
        dest.writeInt(chapterId);
        dest.writeString(partName);
        dest.writeString(chapterName);
        dest.writeString(result);
    }

    /**
     * Android locates this field by the name CREATOR when unparcelling, so it must remain public,
     * static and named exactly this.
     */
    public static final Creator<ParcelItem> CREATOR
            = new Creator<ParcelItem>() {
        public ParcelItem createFromParcel(Parcel in) {
            return new ParcelItem(in);
        }

        // Used when the framework needs a typed array, for example for a parcelled array of these
        // items; the slots start out null.
        public ParcelItem[] newArray(int size) {
            return new ParcelItem[size];
        }
    };

    /**
     * Reads three ints and then three strings, in exactly the sequence writeToParcel uses them.
     */
    private ParcelItem(Parcel in) {
        courseId = in.readInt();
        partId = in.readInt();
        chapterId = in.readInt();
        partName = in.readString();
        chapterName = in.readString();
        result = in.readString();
    }

    /**
     * Leaves ids at 0 and strings at null until the setters are called.
     */
    public ParcelItem() {

    }
}
