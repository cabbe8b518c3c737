/*
 * Holds a contact name and phone plus an address split into province, city, district and detail,
 * with plain accessors. It can also join the address parts into one display line.
 */
package com.pelrimex.info;

/**
 * Shipping address (user/address). Every field is sent as a form field when saved.
 */
public class MailingAddress {
    private String contactName;
    /**
     * Kept as text, so leading zeros and symbols survive.
     */
    private String contactPhone;
    private String province;
    private String city;
    private String district;
    private String detailAddress;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Province, city, district and detail address; null parts are left out.
     */
    public String toAddress() {
        // Parts are joined in a fixed order with single spaces; for example, province "Zhejiang",
        // city null, district "Xihu" and detail "No. 1" give "Zhejiang Xihu No. 1".
        StringBuilder b = new StringBuilder();
        for (String s : new String[]{province, city, district, detailAddress}) {
            // Only null is skipped. An empty city after "A" still adds a space, so a following
            // district "B" gives "A  B" with two spaces.
            if (s == null) continue;
            if (b.length() > 0) b.append(" ");
            b.append(s);
        }
        // Returns an empty string, not null, when every part is null.
        return b.toString();
    }
}
