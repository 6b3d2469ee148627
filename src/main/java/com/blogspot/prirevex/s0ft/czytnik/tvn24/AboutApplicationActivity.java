/*
 * Builds the about screen: the toolbar becomes the action bar with a title and an up arrow, and
 * one text view shows the version name, read from the package manager, inside a formatted string
 * resource.
 */
package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

/**
 * The about screen opened from the drawer: the app's name and version under a toolbar.
 */
public class AboutApplicationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_application);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null; in that case the title and the up arrow are simply
        // not set.
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_item_about_app);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String version;
        try {
            // The lookup is for the app's own package. If it throws, "?" is formatted into the
            // text instead, so the screen still opens.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        ((TextView) findViewById(R.id.text)).setText(getString(R.string.about_app_version, version));
    }
}
