package cn.sirius.nga.properties;

import android.app.Activity;

/** Stand-in for the NGA ad SDK's video ad request. */
public class NGAVideoProperties extends NGAdProperties<NGAVideoListener> {
    public NGAVideoProperties(Activity activity, String appId, String adId) {
        super(activity, appId, adId, null);
    }
}
