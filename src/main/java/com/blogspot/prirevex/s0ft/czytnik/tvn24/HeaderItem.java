/*
 * Builds the drawer header row: a photo chosen at random when the item is constructed and the
 * current date formatted by PolishDateFormatter, both bound only when the row is first inflated.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Random;

public class HeaderItem implements DrawerItem {
    private Context context;
    private String imageUrl;

    public HeaderItem(Context context) {
        this.context = context;
        // nextInt(26) yields 0 to 25, so the URL ends in, for example, photo_7_900x600.jpg. The
        // choice is fixed for this instance.
        int index = new Random().nextInt(26);
        imageUrl = "https://images.example/header/photo_";
        imageUrl += Integer.toString(index);
        imageUrl += "_900x600.jpg";
    }

    private String currentDateText() {
        return PolishDateFormatter.formatDate(System.currentTimeMillis());
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.news_list_drawer_item_header, parent, false);
            // The image and date are bound only on inflation. A reused view keeps the photo and
            // the date it was first given, even after the day changes.
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageSize imageSize = new ImageSize(900, 600);
            ImageLoader.getInstance().displayImage(imageUrl, image, imageSize);
            TextView date = (TextView) view.findViewById(R.id.date);
            date.setText(currentDateText());
        } else {
            view = convertView;
        }
        return view;
    }
}
