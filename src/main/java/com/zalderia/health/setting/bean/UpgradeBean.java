/*
 * Holds a response code and message plus one device's name, MAC, version and upgrade status; data
 * is never null at construction.
 */
package com.zalderia.health.setting.bean;

public class UpgradeBean {
    public int code;
    public String message;
    public Data data=new Data();

    public class Data {
        public String mac;
        public String deviceName;
        public String version;
        public int upStatus;
    }
}
