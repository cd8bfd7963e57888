package com.zalderia.health.aidiagnosis;

/**
 * The raw samples of one ECG measurement, as uploaded to UPHEARTECGORIGINALDATA.
 */
public class ECGRealDataBean {
    public String bangleMac;
    public String bangleName;
    public long time;
    public String userId;
    public String ecgOriginal;
}
