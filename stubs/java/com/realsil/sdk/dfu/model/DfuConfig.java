package com.realsil.sdk.dfu.model;

/**
 * Stand-in for the Realtek (Realsil) SDK's update settings (vendor SDK, not served): the watch's
 * address and the firmware file.
 */
public class DfuConfig {
    private String address;
    private String filePath;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
