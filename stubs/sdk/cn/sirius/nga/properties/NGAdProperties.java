package cn.sirius.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the NGA ad SDK: what every ad request carries (container null: shown full screen). */
public class NGAdProperties<L extends NGAdListener> {
    public final Activity activity;
    public final ViewGroup container;
    public L listener;

    NGAdProperties(Activity activity, String appId, String adId, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }
}
