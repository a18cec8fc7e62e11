package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's interstitial ad controller. */
public interface NGAInsertController extends NGAdController {
    void cancelAd();

    void closeAd();
}
