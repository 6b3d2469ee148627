package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Launch screen that checks for a required or newer version before opening the news list. It stays
 * visible for at least one second.
 */
public class IntroActivity extends FragmentActivity implements ParseCallback {

    private long startTime;
    private VersionCheckTask versionCheckTask;

    private void delayedNavigate(long millis) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(IntroActivity.this, NewsListActivity.class);
                startActivity(intent);
                finish();
            }
        }, millis);
    }

    private void navigateToNewsList() {
        Intent intent = new Intent(IntroActivity.this, NewsListActivity.class);
        startActivity(intent);
        finish();
    }

    public void proceedToNextScreen() {
        long spentTime = System.currentTimeMillis() - startTime;
        // Measured from onCreate. A check that returns after 300 ms waits 700 ms more; after 1,200
        // ms the list opens at once.
        long leftTime = 1000 - spentTime;
        if (leftTime <= 0) navigateToNewsList();
        else delayedNavigate(leftTime);
    }

    @Override
    public void onParsed(ParseResult result) {
        // A null result means the check failed. The screen stays here with no navigation.
        if (result == null) {
            Toast.makeText(this, "Ups... Sprawdź połączenie z Internetem i spróbuj ponownie.", Toast.LENGTH_LONG).show();
            return;
        }

        // 150 is this build's version code
        if (150 < result.getFirst()) {
            // The minimum is checked before the latest version, so a required update takes
            // precedence. Neither dialog branch navigates from here.
            new ForcedUpdateDialog().show(getSupportFragmentManager(), "Application Update Available");
            return;
        }

        if (150 < result.getSecond()) {
            new OptionalUpdateDialog().show(getSupportFragmentManager(), "Application Update Available");
            return;
        }

        proceedToNextScreen();
    }

    // Activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_intro);
        // Set in onCreate, so the time until onResume and the version check counts toward the one
        // second.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // cancel(false) does not interrupt a running thread. AsyncTask then calls onCancelled
        // instead of onPostExecute.
        versionCheckTask.cancel(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An AsyncTask can run only once, so each resume creates a new task. The check therefore
        // repeats after every pause.
        versionCheckTask = new VersionCheckTask(this);
        versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
