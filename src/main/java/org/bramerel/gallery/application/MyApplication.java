/*
 * Sets up app-wide services once per process: MultiDex is installed as the base context attaches,
 * before onCreate runs, and Crashlytics crash reporting then starts through Fabric.
 */
package org.bramerel.gallery.application;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        MultiDex.install(this);
    }
}
