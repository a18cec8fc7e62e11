/*
 * Declares the same static fields with the same defaults as ChannelConfig, but as separate
 * storage. attachBase writes only ChannelConfig, so these values stay at their defaults unless
 * other code assigns them.
 */
package com.bririrex.ad;

public class ChannelConfigCopy {

    /**
     * 访问密钥KEY1
     */
    public static final int[] keyCodesA = new int[]{0x00, 0x00, 0x00, 0x00};

    /**
     * 访问密钥KEY2
     */
    public static final int[] keyCodesB = new int[]{0x00, 0x00, 0x00, 0x00};


    /**
     * 渠道类型
     */
    public static String channel;

    /**
     * 主渠道
     */
    public static String adChannel = "0";

    /**
     * 二级渠道
     */
    public static String adChannelId = "0";

    /**
     * 三级渠道
     */
    public static String adChannelChildId = "0";

    /**
     * 应用编号
     */
    public static String productId;

    /**
     * 广告服务应用版本号
     */
    public static String version = "0";
}
