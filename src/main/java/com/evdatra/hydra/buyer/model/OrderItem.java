/*
 * Plain data holder pairing a list of OrderGoodsItem with a money value, a seller id and a total
 * count. Nothing here derives money or totalNum from the list, so whoever fills the object must
 * keep them consistent.
 */
package com.evdatra.hydra.buyer.model;

import java.util.ArrayList;

public class OrderItem {
    private ArrayList<OrderGoodsItem> goodsItems;
    private double money;
    private int sellerId;
    private int totalNum;

    public ArrayList<OrderGoodsItem> getGoodsItems() {
        return goodsItems;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getGoodsItems.
     */
    public void setGoodsItems(ArrayList<OrderGoodsItem> goodsItems) {
        this.goodsItems = goodsItems;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getSellerId() {
        return sellerId;
    }

    public void setSellerId(int sellerId) {
        this.sellerId = sellerId;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
