package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public class CzytnikTvn24Application extends Application  {

    private void configureImageLoader(Context context) {
        e_2.a_2 configBuilder = new e_2.a_2(context);
        try {
            com.a.a.a.a.b.c fileNameGenerator = new com.a.a.a.a.b.c();
            // 100 * 1024 * 1024 = 104,857,600. The same value is passed again below, so change
            // both together.
            configBuilder.a(new com.a.a.a.a.a.a.b(
                    com.a.a.c.e.a(context),
                    fileNameGenerator,
                    100 * 1024 * 1024));
            configBuilder.a(fileNameGenerator);
            configBuilder.a(100 * 1024 * 1024);
        }
        catch (Exception e) {
            // Keep the default disk cache if this one cannot be set up
        }

        configBuilder.a(com.a.a.b.a.g.LIFO);

        c_2 displayOptions = new c_2.a_2()
                .a(R.drawable.transparent_rectangle_16x9)
                .b(R.drawable.transparent_rectangle_16x9)
                .a(false)
                .b(true)
                .a(Bitmap.Config.RGB_565)
                .a(new com.a.a.b.c.b(1000, true, false, false))
                .a();

        configBuilder.a(displayOptions);

        // This runs from Application.onCreate, which Android calls before any activity is created.
        d_2.a().a(configBuilder.a());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configureImageLoader(getApplicationContext());
    }
}
