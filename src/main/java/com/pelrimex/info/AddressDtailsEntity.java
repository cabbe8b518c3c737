package com.pelrimex.info;

import java.util.List;

/**
 * The "province" string and the "Province" list differ only in case.
 */
public class AddressDtailsEntity {

    /**
     * province : 北京
     * City : 东城
     * Area : 东华门街道
     */

    public String province;
    public String City;
    public String Area;
    public List<ProvinceEntity> Province;
}
