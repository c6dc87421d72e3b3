package com.pelnelia.fbwrapper;

import android.app.Application;

/**
 * The application: keeps the time the main screen was last paused, for the app lock.
 */
public class MetalApp extends Application {

    private static MetalApp instance;
    /**
     * 0 until first set.
     */
    private long lastPauseTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity starts; getInstance() returns null until then.
        instance = this;
    }

    public static MetalApp getInstance() {
        return instance;
    }

    public long getLastPauseTime() {
        return lastPauseTime;
    }

    public void setLastPauseTime(long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
    }
}
