package com.zalderia.health;

import android.app.Application;

/**
 * Base of the app's Application: keeps the instance and names the heart-rate and CRC methods that
 * HealthApplication gives natively.
 */
public abstract class MyApplication extends Application {
    private static MyApplication instance;

    /**
     * Returns null until onCreate has run; after that, the one Application of the process.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only after the platform's own setup, so getInstance never hands out a half-built
        // Application.
        instance = this;
    }

    public abstract int initHeart(int f, boolean isD);

    public abstract int makeValue(int v);

    public abstract int crc16JNI(byte[] data);

    /**
     * The CRC of a frame, low byte first.
     */
    public abstract byte[] makeCRC(byte[] lBuffer);

    public abstract void initHeartHz(int hz, boolean is5sDataUpLoad);

    public abstract int makeHeartVal(int value);
}
