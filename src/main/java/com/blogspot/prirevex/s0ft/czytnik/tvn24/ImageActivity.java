package com.blogspot.prirevex.s0ft.czytnik.tvn24;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public class ImageActivity extends Activity {

    private ImageView imageView;

    private void loadImage(String imageUrl, int width, int height) {
        // The requested size is built into the URL and also passed as the target size, so both
        // match.
        String sizedUrl = ImageUrlBuilder.buildImageUrl(imageUrl, width, height);
        ImageSize imageSize = new ImageSize(width, height);
        ImageLoader.getInstance().displayImage(sizedUrl, imageView, imageSize);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        imageView = (ImageView) findViewById(R.id.image);

        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_URL");
        // The defaults are 640 × 360, a 16:9 ratio, used when the extras are absent.
        int width = intent.getIntExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_WIDTH", 640);
        int height = intent.getIntExtra("com.blogspot.prirevex.s0ft.czytnik.tvn24.IMAGE_ACTIVITY.INTENT_IMAGE_HEIGHT", 360);

        loadImage(imageUrl, width, height);
    }
}
