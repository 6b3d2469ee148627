/*
 * Builds and serves the navigation drawer list. buildItems creates a fixed, ordered list of
 * DrawerItem rows once, in the constructor, and getView hands each position to its item's
 * createView. Each row receives the shared activity, drawer, NewsListAdapter and tracker, so its
 * own click listener can change the channel, log the tap and close the drawer. Every position has
 * its own view type, and no position is enabled as a list item.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<String> {
    private NewsListActivity activity;
    private DrawerLayout drawer;
    private NewsListAdapter channelSelector;
    private AnalyticsTracker tracker;
    
    /**
     * Holds the rows in display order. getCount and getView read from this list, not from the
     * ArrayAdapter's own string storage, which nothing here fills.
     */
    private List<DrawerItem> items;
    
	public DrawerAdapter(Context context,
                         NewsListActivity activity,
                         DrawerLayout drawer,
                         NewsListAdapter channelSelector,
                         AnalyticsTracker tracker) {
		// Resource id 0 is never inflated because getView is overridden. buildItems runs last
		// because the items copy the fields assigned above, which would still be null before that.
		super(context, 0);
        this.activity = activity;
        this.drawer = drawer;
        this.channelSelector = channelSelector;
        this.tracker = tracker;
        buildItems();
	}

    private void buildItems() {
        // The colors are fully opaque ARGB values. hotColor has the same components as mainColor,
        // so the remove-ads dot matches the channel dots.
        int mainColor = Color.argb(255, 0, 153, 255);
        int groupSecondaryColor = Color.argb(255, 153, 214, 255);
        int entrySecondaryColor = Color.argb(255, 102, 194, 255);
        int hotColor = Color.argb(255, 0, 153, 255);
        int coldColor = Color.argb(255, 255, 153, 0);

        items = new ArrayList<>();

        // The list ends with 17 rows: header and line start, four channel rows, the two groups and
        // the app rows separated by four dividers, and the line end at position 16.
        items.add(new HeaderItem(getContext()));
        items.add(new LineStartItem(getContext()));

        items.add(new DefaultChannelItem(getContext(), activity, drawer, channelSelector, tracker, mainColor));
        items.add(new ChannelToggleItem(getContext(), activity, drawer, channelSelector, tracker,
                Section.sectionNajwazniejsze(), mainColor));
        items.add(new ChannelItem(getContext(), activity, drawer, channelSelector, tracker,
                Section.sectionNewest(), mainColor));
        items.add(new ChannelItem(getContext(), activity, drawer, channelSelector, tracker,
                Section.sectionMostViewed(), mainColor));

        items.add(new DividerItem(getContext()));

        // The group receives this adapter so that its header click can call notifyDataSetChanged
        // and get its entries rebuilt. This group lists 17 sections; the magazines group below
        // lists 14.
        items.add(new ChannelGroupItem(getContext(), this, activity, drawer, channelSelector, tracker,
                getContext().getString(R.string.drawer_item_group_tvn_channels_title),
                Arrays.asList(
                        Section.sectionPolska(),
                        Section.sectionSwiat(),
                        Section.sectionSport(),
                        Section.sectionMeteo(),
                        Section.sectionAlarmTvnMeteo(),
                        Section.sectionActive(),
                        Section.sectionBiznes(),
                        Section.sectionTech(),
                        Section.sectionKulturaIStyl(),
                        Section.sectionCiekawostki(),
                        Section.sectionWarszawa(),
                        Section.sectionWroclaw(),
                        Section.sectionKrakow(),
                        Section.sectionPoznan(),
                        Section.sectionKatowice(),
                        Section.sectionLodz(),
                        Section.sectionPomorze()
                        ), groupSecondaryColor, mainColor));

        items.add(new DividerItem(getContext()));

        items.add(new ChannelGroupItem(getContext(), this, activity, drawer, channelSelector, tracker,
                getContext().getString(R.string.drawer_item_group_magazines_title),
                Arrays.asList(
                        Section.magazineFakty(),
                        Section.magazineFaktyPoFaktach(),
                        Section.magazineKropkaNadI(),
                        Section.magazineJedenNaJeden(),
                        Section.magazineSzkloKontaktowe(),
                        Section.magazineCzarnoNaBialym(),
                        Section.magazineKawaNaLawe(),
                        Section.magazinePiaskiemPoOczach(),
                        Section.magazineBliskoLudzi(),
                        Section.magazineHoryzont(),
                        Section.magazineTakJest(),
                        Section.magazineInnyPunktWidzenia(),
                        Section.magazineDrugieSniadanieMistrzow(),
                        Section.magazineXiegarnia()
                ), groupSecondaryColor, mainColor));

        items.add(new DividerItem(getContext()));

        items.add(new AboutAppItem(getContext(), activity, drawer, tracker, entrySecondaryColor));
        items.add(new RateAppItem(getContext(), activity, drawer, tracker, entrySecondaryColor));
        items.add(new ShareAppItem(getContext(), activity, drawer, tracker, entrySecondaryColor));

        items.add(new DividerItem(getContext()));

        items.add(new RemoveAdsItem(getContext(), activity, drawer, tracker, hotColor));

        items.add(new LineEndItem(getContext()));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so position 7, for example,
        // only gets back a view that was used at position 7. Each item's createView therefore
        // receives its own layout.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).createView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover getItemViewType's range from 0 to count minus 1; with 17 rows that means 17
        // types.
        return items.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position turns off list-level selection and item clicks, so
        // row actions come only from the listeners inside the rows.
        return false;
    }
}
