package cn.uc.gamesdk.exception;

/** Stand-in for the UC game SDK's exception: a call made without an activity. */
public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no activity");
    }
}
