/*
 * Carries one area name, the element type of CityEntity.Area.
 */
package com.pelrimex.info;

public class AreaEntity {
    /**
     * Name : 东华门街道
     */

    public String Name;
}
