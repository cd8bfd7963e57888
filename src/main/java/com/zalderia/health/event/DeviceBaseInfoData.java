/*
 * Holds the watch's main and sub version numbers. Both are set once in the constructor and only
 * read afterwards.
 */
package com.zalderia.health.event;

/**
 * The watch's firmware version, main.sub.
 */
public class DeviceBaseInfoData {
    private int mainVersion;
    private int subVersion;

    public DeviceBaseInfoData(int mainVersion, int subVersion) {
        this.mainVersion = mainVersion;
        this.subVersion = subVersion;
    }

    public int getMainVersion() {
        return mainVersion;
    }

    public int getSubVersion() {
        return subVersion;
    }
}
