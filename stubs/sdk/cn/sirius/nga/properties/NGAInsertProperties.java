package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the NGA ad SDK's interstitial ad request. */
public class NGAInsertProperties extends NGAdProperties<NGAInsertListener> {
    public NGAInsertProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(activity, appId, adId, container);
    }
}
