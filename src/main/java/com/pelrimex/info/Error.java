package com.pelrimex.info;

/**
 * code is kept as a string even though the sample value is numeric.
 */
public class Error {
    /**
     * code : 500
     * desc : 网络异常(XJ)
     */

    public String code;
    public String desc;
}
