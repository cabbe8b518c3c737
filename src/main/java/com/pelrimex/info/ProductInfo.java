/*
 * Holds one recharge product: id, name, price, points, background image and the default-choice
 * flag, with plain accessors and no checks.
 */
package com.pelrimex.info;

/**
 * Recharge product.
 */
public class ProductInfo {
    private String productId;
    private String name;
    /** cents */
    private int price;
    private int point;
    private String bgImg;
    /** JSON key "default" */
    private boolean isDefault;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Cents, so 1000 stands for 10.00.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    /**
     * Under the bean naming rules, isDefault and setDefault form a property named default, not
     * isDefault.
     */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
