package cn.uc.gamesdk.even;

/** Stand-in for the UC game SDK's event receiver: its @Subscribe methods get the SDK's events. */
public abstract class SDKEventReceiver {
}
