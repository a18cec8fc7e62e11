package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the NGA ad SDK's banner ad request. */
public class NGABannerProperties extends NGAdProperties<NGABannerListener> {
    public NGABannerProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(activity, appId, adId, container);
    }
}
