/*
 * Order details the game fills in before calling GardaTroGameSDK.pay. GardaTroCore.pay sends all
 * seven fields as form values and turns count and money into decimal strings; for example, count 2
 * and money 600 become "2" and "600". String fields left unset are null, and post replaces them
 * with empty strings before signing and sending. No field is validated here.
 */
package com.gardatro.sdk.model;

public class GardaTroPayInfo {
    private String goodsId;
    private String goodsName;
    private int count;
    private int money;
    private String orderId;
    private String callbackUrl;
    private String desc;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
