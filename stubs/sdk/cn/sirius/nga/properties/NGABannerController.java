package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's banner ad controller. */
public interface NGABannerController extends NGAdController {
    void closeAd();
}
