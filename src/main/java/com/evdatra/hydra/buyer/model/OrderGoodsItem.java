/*
 * Plain bean for one ordered goods line. When serialized with JsonUtility.object2Json, every field
 * is read by reflection, including fields without getters, and written under its Java name.
 * Renaming a field therefore changes the JSON key. money is stored as given, not computed from
 * price and buyNum.
 */
package com.evdatra.hydra.buyer.model;

/**
 * 订单中的一项商品;字段名即提交订单JSON(save_order)中的键名
 */
public class OrderGoodsItem {
    private int goodsId;
    private String goodsAttr;
    private double price;
    private int buyNum;
    private double money;
    private String comment;
    private int shopCartId;

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsAttr(String goodsAttr) {
        this.goodsAttr = goodsAttr;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getShopCartId() {
        return shopCartId;
    }

    public void setShopCartId(int shopCartId) {
        this.shopCartId = shopCartId;
    }
}
