package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's video ad controller. */
public interface NGAVideoController extends NGAdController {
    void destroyAd();
}
