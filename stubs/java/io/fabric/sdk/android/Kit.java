/*
 * Stand-in (see README) for Fabric's kit base class: a kit that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onStart(Context context);
}
