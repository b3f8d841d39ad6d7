/*
 * Plain data holder for one cart line: goods id and name, unit price, buyValue, a money amount, a
 * shop cart id, a seller id and the free-text fields amPm, remark and goodsAttr. Every setter
 * stores its argument unchanged and every getter returns it, so no value is checked or computed
 * here.
 */
package com.evdatra.hydra.buyer.model;

public class ShopCartGoodsItem {
    private int goodsId;
    private String goodsName;
    private double goodsPrice;
    private int buyValue;
    /**
     * Not derived from goodsPrice and buyValue: with a price of 2.5 and buyValue 4, goodsMoney
     * stays 0.0 until setGoodsMoney is called.
     */
    private double goodsMoney;
    private int shopCartId;
    /**
     * The String fields start as null, not empty, until their setters run.
     */
    private String amPm;
    private String remark;
    private String goodsAttr;
    private int sellerId;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public int getBuyValue() {
        return buyValue;
    }

    public void setBuyValue(int buyValue) {
        this.buyValue = buyValue;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(double goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public int getShopCartId() {
        return shopCartId;
    }

    public void setShopCartId(int shopCartId) {
        this.shopCartId = shopCartId;
    }

    public String getAmPm() {
        return amPm;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getGoodsAttr() {
        return goodsAttr;
    }

    public void setGoodsAttr(String goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }
}
