package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the NGA ad SDK's welcome (splash) ad request. */
public class NGAWelcomeProperties extends NGAdProperties<NGAWelcomeListener> {
    public NGAWelcomeProperties(Activity activity, String appId, String adId, ViewGroup container) {
        super(activity, appId, adId, container);
    }
}
