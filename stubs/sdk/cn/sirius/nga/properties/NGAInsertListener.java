package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's interstitial ad listener. */
public interface NGAInsertListener extends NGAdListener {
}
