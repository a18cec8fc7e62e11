package cn.uc.gamesdk.open;

/** Stand-in for the UC game SDK's order of a made pay (event 7); the stand-in's pay never makes one. */
public class OrderInfo {
}
