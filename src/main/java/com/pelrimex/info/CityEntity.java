package com.pelrimex.info;

import java.util.List;

/**
 * One city with its list of areas. The keys follow the sample.
 */
public class CityEntity {
    /**
     * Name : 东城
     * Area : [{"Name":"东华门街道"},{"Name":"景山街道"}]
     */

    public String Name;
    public List<AreaEntity> Area;
}
