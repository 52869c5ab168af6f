/*
 * Application subclass whose startup does nothing beyond running the base Application's onCreate.
 */
package jp.co.zalrolin.senrenclock.application;

import android.app.Application;

public class StrictModeApplication extends Application {

    private static final boolean STRICT_MODE = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
