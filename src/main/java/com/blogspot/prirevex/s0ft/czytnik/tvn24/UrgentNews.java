package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The start page's urgent news: its colour and its article; parcelled as colour, then article.
 */
public class UrgentNews implements Parcelable {
    private String color;
    private ArticleSummary article;

    /**
     * Must read fields in the order writeToParcel writes them.
     */
    private UrgentNews(Parcel in) {
        color = in.readString();
        article = in.readParcelable(ArticleSummary.class.getClassLoader());
    }

    public UrgentNews(String color, ArticleSummary article) {
        this.color = color;
        this.article = article;
    }

    public String getColor() {
        return color;
    }

    public ArticleSummary getArticle() {
        return article;
    }

    public static final Creator<UrgentNews> CREATOR = new Creator<UrgentNews>() {
        @Override
        public UrgentNews createFromParcel(Parcel in) {
            return new UrgentNews(in);
        }

        @Override
        public UrgentNews[] newArray(int size) {
            return new UrgentNews[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(color);
        parcel.writeParcelable(article, i);
    }
}
