/*
 * Pairs a channel title with its article summaries and makes the pair Parcelable, so it can be put
 * into an intent or a Bundle. writeToParcel writes the title and then the typed list. The private
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ChannelContent implements Parcelable {

    private String title;
    private ArrayList<ArticleSummary> articles;

    public static final Parcelable.Creator<ChannelContent> CREATOR = new Parcelable.Creator<ChannelContent>() {

        @Override
        public ChannelContent createFromParcel(Parcel parcel) {
            return new ChannelContent(parcel);
        }

        @Override
        public ChannelContent[] newArray(int size) {
            return new ChannelContent[size];
        }

    };

    private ChannelContent(Parcel parcel) {
        title = parcel.readString();
        // ArticleSummary.CREATOR rebuilds each element; the list must hold ArticleSummary objects
        // written by writeTypedList.
        articles = parcel.createTypedArrayList(ArticleSummary.CREATOR);
    }

    public ChannelContent(String title, ArrayList<ArticleSummary> articles) {
        this.title = title;
        this.articles = articles;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the held list itself, so changes made through it show in this object.
     */
    public ArrayList<ArticleSummary> getArticles() {
        return articles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeTypedList(articles);
    }
}
