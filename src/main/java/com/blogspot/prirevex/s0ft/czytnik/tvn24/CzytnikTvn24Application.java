package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CzytnikTvn24Application extends Application  {

    private void configureImageLoader(Context context) {
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
        try {
            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
            // 100 * 1024 * 1024 = 104,857,600. The same value is passed again below, so change
            // both together.
            configBuilder.diskCache(new LruDiskCache(
                    StorageUtils.getCacheDirectory(context),
                    fileNameGenerator,
                    100 * 1024 * 1024));
            configBuilder.diskCacheFileNameGenerator(fileNameGenerator);
            configBuilder.diskCacheSize(100 * 1024 * 1024);
        }
        catch (Exception e) {
            // Keep the default disk cache if this one cannot be set up
        }

        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.transparent_rectangle_16x9)
                .showImageOnFail(R.drawable.transparent_rectangle_16x9)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1000, true, false, false))
                .build();

        configBuilder.defaultDisplayImageOptions(displayOptions);

        // This runs from Application.onCreate, which Android calls before any activity is created.
        ImageLoader.getInstance().init(configBuilder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configureImageLoader(getApplicationContext());
    }
}
