/*
 * Plain holder for the app/upgrade reply: whether an upgrade is needed, whether it is forced, and
 * the new version's name, download URL and content text. It has only getters and setters, and both
 * flags read false and the strings null until set, so an empty reply means no upgrade.
 */
package com.pelrimex.info;

/**
 * app/upgrade reply.
 */
public class UpgradeInfo {
    private boolean needUpgrade;
    private boolean force;
    private String versionName;
    private String versionUrl;
    private String content;

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
