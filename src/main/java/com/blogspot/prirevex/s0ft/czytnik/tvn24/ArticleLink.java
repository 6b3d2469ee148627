/*
 * Holds a related article's title, thumbnail URL and page URL, and lets it be passed inside a
 * Parcel. writeToParcel and the private Parcel constructor must write and read the three strings
 * in the same order, or the fields would come back swapped. CREATOR is what Android calls to
 * rebuild instances and arrays.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link to a related article: its title, thumbnail and page URL. Parcelled as title, image URL,
 * then URL, so it survives in saved state.
 */
public class ArticleLink implements Parcelable {
    private String title;
    private String imageUrl;
    private String url;

    public ArticleLink(String title, String imageUrl, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.url = url;
    }

    private ArticleLink(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public static final Creator<ArticleLink> CREATOR = new Creator<ArticleLink>() {
        @Override
        public ArticleLink createFromParcel(Parcel in) {
            return new ArticleLink(in);
        }

        @Override
        public ArticleLink[] newArray(int size) {
            return new ArticleLink[size];
        }
    };

    @Override
    public int describeContents() {
        // Only strings are written and no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeString(url);
    }
}
