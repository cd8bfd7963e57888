/*
 * Holds one scanned watch's name, MAC and signal strength, ordered by signal.
 */
package com.zalderia.health.model;

/**
 * A watch found by the scan. The list sorts the strongest signal first.
 */
public class SearchDeviceBle implements Comparable<SearchDeviceBle> {
    private String name;
    private int rssi;
    private String devMac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    @Override
    public int compareTo(SearchDeviceBle other) {
        // Sorts by RSSI in descending order: -40 against -70 gives -70 - (-40) = -30, so -40 sorts
        // first.
        return other.rssi - rssi;
    }
}
