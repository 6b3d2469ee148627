/*
 * Stand-in (see README) for ExoMedia's video view; no video decoder runs here. setVideoURI reads
 * the whole video off the main thread: when it can be read the view reports prepared, else the
 * error listener is told. start() then plays it through, reporting completion.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.InputStream;
import java.net.URL;

public class EMVideoView extends RelativeLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private boolean prepared;

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoURI(final Uri uri) {
        prepared = false;
        new Thread(() -> {
            boolean readable;
            try (InputStream in = uri.getScheme().equals("content")
                    ? getContext().getContentResolver().openInputStream(uri)
                    : new URL(uri.toString()).openStream()) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) > 0) {
                    // read to the end, as a player buffers the stream
                }
                readable = true;
            } catch (Exception e) {
                readable = false;
            }
            final boolean ok = readable;
            main.post(() -> {
                prepared = ok;
                if (ok && onPreparedListener != null) onPreparedListener.onPrepared();
                if (!ok && onErrorListener != null) onErrorListener.onError();
            });
        }).start();
    }

    public void start() {
        // Unlike ExoMedia, nothing is decoded and completion is posted at once. A start() before
        // prepared is reported does nothing here.
        if (prepared && onCompletionListener != null) main.post(onCompletionListener::onCompletion);
    }
}
