package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a name with an article summary; parcelled as name, then article.
 */
public class SavedArticle implements Parcelable {
    private String name;
    private ArticleSummary article;

    /**
     * Must read fields in the order writeToParcel writes them.
     */
    private SavedArticle(Parcel in) {
        name = in.readString();
        article = in.readParcelable(ArticleSummary.class.getClassLoader());
    }

    public SavedArticle(String name, ArticleSummary article) {
        this.name = name;
        this.article = article;
    }

    public String getName() {
        return name;
    }

    public ArticleSummary getArticle() {
        return article;
    }

    public static final Creator<SavedArticle> CREATOR = new Creator<SavedArticle>() {
        @Override
        public SavedArticle createFromParcel(Parcel in) {
            return new SavedArticle(in);
        }

        @Override
        public SavedArticle[] newArray(int size) {
            return new SavedArticle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeParcelable(article, i);
    }
}
