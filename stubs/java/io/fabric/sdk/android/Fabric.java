/*
 * Stand-in (see README) for Fabric: with() starts each kit once for the application.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {

    private static final Set<Class<?>> started = new HashSet<>();

    public static synchronized void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            if (started.add(kit.getClass())) kit.onStart(context.getApplicationContext());
        }
    }
}
