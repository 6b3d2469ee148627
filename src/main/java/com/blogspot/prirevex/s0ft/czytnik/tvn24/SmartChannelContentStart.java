package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Start page content (lead article, then main, sport and weather sections), parcelled into saved
 * instance state.
 */
public class SmartChannelContentStart implements Parcelable
{
    private UrgentNews leadArticle;
    private PreviewSection mainArticles;
    private PreviewSection sportArticles;
    private PreviewSection weatherArticles;

    public SmartChannelContentStart(UrgentNews leadArticle, PreviewSection mainArticles, PreviewSection sportArticles, PreviewSection weatherArticles)
    {
        this.leadArticle = leadArticle;
        this.mainArticles = mainArticles;
        this.sportArticles = sportArticles;
        this.weatherArticles = weatherArticles;
    }

    /**
     * Reads must follow the exact order that writeToParcel writes in. Changing only one side swaps
     * the sections.
     */
    private SmartChannelContentStart(Parcel parcel)
    {
        // Each read passes its class's loader, which unparcelling the app's own classes needs.
        leadArticle = parcel.readParcelable(UrgentNews.class.getClassLoader());
        mainArticles = parcel.readParcelable(PreviewSection.class.getClassLoader());
        sportArticles = parcel.readParcelable(PreviewSection.class.getClassLoader());
        weatherArticles = parcel.readParcelable(PreviewSection.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order is lead, main, sport, weather, matching the parcel constructor.
        parcel.writeParcelable(leadArticle, flags);
        parcel.writeParcelable(mainArticles, flags);
        parcel.writeParcelable(sportArticles, flags);
        parcel.writeParcelable(weatherArticles, flags);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a parcel.
     */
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

    public PreviewSection getMainArticles()
    {
        return mainArticles;
    }

    public PreviewSection getSportArticles()
    {
        return sportArticles;
    }

    public PreviewSection getWeatherArticles()
    {
        return weatherArticles;
    }
}
