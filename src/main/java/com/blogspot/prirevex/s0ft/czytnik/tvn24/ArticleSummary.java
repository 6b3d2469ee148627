/*
 * Holds one article's summary fields and a mutable view count, and flattens them into an Android
 * Parcel and back so the object can pass between components. writeToParcel and the private Parcel
 * constructor, reached through CREATOR, must handle the fields in the same fixed order.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleSummary implements Parcelable {
    private String id;

    public String getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    private long timestamp;
    private String title;
    private String imageUrl;
    private String description;
    private String url;
    /**
     * Only field changed after construction; incrementViewings raises it, and the current count
     * travels with the parcel.
     */
    private int viewings;

    /**
     * Read order must match writeToParcel: imageUrl before description, unlike the public
     * constructor's parameter order.
     */
    private ArticleSummary(Parcel in) {
        id = in.readString();
        timestamp = in.readLong();
        title = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        url = in.readString();
        viewings = in.readInt();
    }

    /**
     * Android uses this static field to rebuild instances; newArray only allocates an array of
     * nulls.
     */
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

    /**
     * Positional order here puts description before imageUrl, so callers must follow this order
     * and not the parcel order.
     */
    public ArticleSummary(String id, long timestamp, String title, String description, String imageUrl, String url, int viewings) {
        this.id = id;
        this.timestamp = timestamp;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.url = url;
        this.viewings = viewings;
    }

    public String getUrl() {
        return url;
    }

    public void incrementViewings() {
        // No upper bound; past Integer.MAX_VALUE the int wraps to a negative number.
        ++this.viewings;
    }

    public int getViewings() {
        return viewings;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeLong(timestamp);
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeString(description);
        parcel.writeString(url);
        parcel.writeInt(viewings);
    }
}
