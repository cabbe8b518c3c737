package com.pelrimex.info;

/**
 * config/code reply: error table version and the table as a JSON array of Error.
 */
public class ErrorInfo {
    private int version;
    private String config;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
