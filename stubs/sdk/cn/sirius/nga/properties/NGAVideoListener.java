package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's video ad listener. */
public interface NGAVideoListener extends NGAdListener {
    void onCompletedAd();
}
