/*
 * Store details bean that implements Parcelable so it can travel in a Bundle or Intent.
 * writeToParcel writes three ints and then nine strings, and the private Parcel constructor reads
 * them back in the same order. CREATOR is what the platform calls to rebuild instances. Adding,
 * removing or reordering a field means changing both methods the same way, or values shift into
 * the wrong fields.
 */
package com.evdatra.hydra.buyer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 店铺信息,可放入Bundle传给店铺子页面
 */
public class StoreInfo implements Parcelable {
    private int storeId;
    private int userId;
    private int type;
    private String shopName;
    private String shopPhone;
    private String shopAddress;
    private String distrName;
    private String brandLogo;
    private String brandIntro;
    private String intro;
    private String joinCondition;
    private String mainSales;

    /**
     * No-argument constructor for filling an instance through setters. The ints start at 0 and the
     * strings at null.
     */
    public StoreInfo() {
    }

    private StoreInfo(Parcel in) {
        // The order must mirror writeToParcel exactly: storeId, userId and type, then the strings
        // from shopName to mainSales.
        storeId = in.readInt();
        userId = in.readInt();
        type = in.readInt();
        shopName = in.readString();
        shopPhone = in.readString();
        shopAddress = in.readString();
        distrName = in.readString();
        brandLogo = in.readString();
        brandIntro = in.readString();
        intro = in.readString();
        joinCondition = in.readString();
        mainSales = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(storeId);
        dest.writeInt(userId);
        dest.writeInt(type);
        // Null strings are allowed here, because Parcel.writeString records null and readString
        // returns it.
        dest.writeString(shopName);
        dest.writeString(shopPhone);
        dest.writeString(shopAddress);
        dest.writeString(distrName);
        dest.writeString(brandLogo);
        dest.writeString(brandIntro);
        dest.writeString(intro);
        dest.writeString(joinCondition);
        dest.writeString(mainSales);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel contains no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR, which the platform looks up to
     * unmarshal this class.
     */
    public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
        @Override
        public StoreInfo createFromParcel(Parcel in) {
            return new StoreInfo(in);
        }

        @Override
        public StoreInfo[] newArray(int size) {
            // Used when an array of StoreInfo is unmarshalled. Its entries start as null.
            return new StoreInfo[size];
        }
    };

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopPhone() {
        return shopPhone;
    }

    public void setShopPhone(String shopPhone) {
        this.shopPhone = shopPhone;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public void setDistrName(String distrName) {
        this.distrName = distrName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }

    public void setBrandIntro(String brandIntro) {
        this.brandIntro = brandIntro;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getJoinCondition() {
        return joinCondition;
    }

    public void setJoinCondition(String joinCondition) {
        this.joinCondition = joinCondition;
    }

    public void setMainSales(String mainSales) {
        this.mainSales = mainSales;
    }
}
