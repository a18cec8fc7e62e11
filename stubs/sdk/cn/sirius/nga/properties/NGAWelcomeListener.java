package cn.sirius.nga.properties;

/** Stand-in for the NGA ad SDK's welcome (splash) ad listener. */
public interface NGAWelcomeListener extends NGAdListener {
    void onTimeTickAd(long millisUntilFinished);
}
