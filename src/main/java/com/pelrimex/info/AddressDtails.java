/*
 * Maps a nested address list shaped like the JSON sample below: ProvinceItems holds the provinces,
 * each province holds its cities, each city holds its areas, and every level carries a Name.
 */
package com.pelrimex.info;

import java.util.List;

public class AddressDtails {

    /**
     * Province : [{"Name":"北京","City":[{"Name":"东城","Area":[{"Name":"东华门街道"},{"Name":"景山街道"}]},{"Name":"丰台","Area":[{"Name":"丽泽街道"},{"Name":"南苑街道"}]}]}]
     */

    public Data ProvinceItems;

    public class Data {
        public List<ProvinceEntity> Province;
    }

    public class ProvinceEntity {
        /**
         * Name : 北京
         * City : [{"Name":"东城","Area":[{"Name":"东华门街道"},{"Name":"景山街道"}]},{"Name":"丰台","Area":[{"Name":"丽泽街道"},{"Name":"南苑街道"}]}]
         */

        public String Name;
        /**
         * Name : 东城
         * Area : [{"Name":"东华门街道"},{"Name":"景山街道"}]
         */

        public List<CityEntity> City;

        /**
         * These nested CityEntity and AreaEntity types are inner classes, separate from the
         * top-level classes of the same names in this package.
         */
        public class CityEntity {
            public String Name;
            /**
             * Name : 东华门街道
             */

            public List<AreaEntity> Area;
        }

        public class AreaEntity {
            public String Name;
        }
    }
}
