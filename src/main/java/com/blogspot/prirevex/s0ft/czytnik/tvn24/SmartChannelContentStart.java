/*
 * Parcelable holder of everything the start page needs: the urgent lead article and the main,
 * sport and weather article sets. The start adapter keeps one and stores it in the saved-state
 * bundle. writeToParcel and the private parcel constructor must handle the four fields in the same
 * order, and CREATOR is what Android uses to rebuild it.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartChannelContentStart implements Parcelable
{
    private UrgentNews leadArticle;
    private ChannelContent mainArticles;
    private ChannelContent sportArticles;
    private ChannelContent weatherArticles;

    public SmartChannelContentStart(UrgentNews leadArticle, ChannelContent mainArticles, ChannelContent sportArticles, ChannelContent weatherArticles)
    {
        this.leadArticle = leadArticle;
        this.mainArticles = mainArticles;
        this.sportArticles = sportArticles;
        this.weatherArticles = weatherArticles;
    }

    private SmartChannelContentStart(Parcel parcel)
    {
        // Fields are read in the order writeToParcel writes them; reordering either side breaks
        // restoring.
        leadArticle = parcel.readParcelable(UrgentNews.class.getClassLoader());
        mainArticles = parcel.readParcelable(ChannelContent.class.getClassLoader());
        sportArticles = parcel.readParcelable(ChannelContent.class.getClassLoader());
        weatherArticles = parcel.readParcelable(ChannelContent.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(leadArticle, flags);
        parcel.writeParcelable(mainArticles, flags);
        parcel.writeParcelable(sportArticles, flags);
        parcel.writeParcelable(weatherArticles, flags);
    }

    public static final Parcelable.Creator<SmartChannelContentStart> CREATOR
        = new Parcelable.Creator<SmartChannelContentStart>() {

        @Override
        public SmartChannelContentStart createFromParcel(Parcel in)
        {
            return new SmartChannelContentStart(in);
        }

        @Override
        public SmartChannelContentStart[] newArray(int size)
        {
            return new SmartChannelContentStart[size];
        }
    };

    public UrgentNews getLeadArticle()
    {
        return leadArticle;
    }

    public ChannelContent getMainArticles()
    {
        return mainArticles;
    }

    public ChannelContent getSportArticles()
    {
        return sportArticles;
    }

    public ChannelContent getWeatherArticles()
    {
        return weatherArticles;
    }
}
