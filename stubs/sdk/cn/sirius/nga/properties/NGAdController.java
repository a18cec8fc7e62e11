package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's controller of a loaded ad. */
public interface NGAdController {
    void showAd();
}
