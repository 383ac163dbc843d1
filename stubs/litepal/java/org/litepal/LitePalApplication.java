// Stand-in for LitePal (org.litepal, not served by any registry these machines reach): its application class.
package org.litepal;

import android.app.Application;

/**
 * Named in the manifest; hands the application context to LitePal.
 */
public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
