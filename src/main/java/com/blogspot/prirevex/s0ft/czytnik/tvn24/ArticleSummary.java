package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Article metadata passed between screens as a Parcelable.
 */
public class ArticleSummary implements Parcelable {
    private String id;

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAuthor() {
        return author;
    }

    public String getSection() {
        return section;
    }

    private long timestamp;
    private String author;
    private String section;
    private String imageUrl;
    private String summary;
    private int commentCount;

    /**
     * Read order must match writeToParcel: section before imageUrl, unlike the public
     * constructor's parameter order.
     */
    private ArticleSummary(Parcel in) {
        id = in.readString();
        timestamp = in.readLong();
        author = in.readString();
        section = in.readString();
        imageUrl = in.readString();
        summary = in.readString();
        commentCount = in.readInt();
    }

    public static final Creator<ArticleSummary> CREATOR = new Creator<ArticleSummary>() {
        @Override
        public ArticleSummary createFromParcel(Parcel in) {
            return new ArticleSummary(in);
        }

        @Override
        public ArticleSummary[] newArray(int size) {
            return new ArticleSummary[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ArticleSummary(String id, long timestamp, String author, String imageUrl, String section, String summary, int commentCount) {
        this.id = id;
        this.timestamp = timestamp;
        this.author = author;
        this.imageUrl = imageUrl;
        this.section = section;
        this.summary = summary;
        this.commentCount = commentCount;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Changes only this instance; a parcelled copy keeps its old count.
     */
    public void incrementCommentCount() {
        ++this.commentCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeLong(timestamp);
        parcel.writeString(author);
        parcel.writeString(section);
        parcel.writeString(imageUrl);
        parcel.writeString(summary);
        parcel.writeInt(commentCount);
    }
}
