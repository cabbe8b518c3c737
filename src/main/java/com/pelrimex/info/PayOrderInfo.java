/*
 * Holds one recharge order as plain values with getters and setters: the product, its price and
 * points, the pay type and result, and two timestamps. Nothing is converted here, so formatting
 * cents and millisecond times is left to callers.
 */
package com.pelrimex.info;

/**
 * Recharge order (order list and order details).
 */
public class PayOrderInfo {
    private String orderId;
    private String productId;
    private String productName;
    /** cents */
    private int price;
    private int point;
    /** 1 WeChat, 2 Alipay */
    private int payType;
    private String payId;
    private String payResult;
    private String statusTips;
    /** ms */
    private long createTime;
    /** ms */
    private long payTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Cents as an int, so 600 stands for 6.00 and display needs division by 100.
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

    public int getPayType() {
        // Values other than 1 and 2 are not rejected.
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getStatusTips() {
        return statusTips;
    }

    public void setStatusTips(String statusTips) {
        this.statusTips = statusTips;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getPayTime() {
        // Stays 0 until set.
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }
}
