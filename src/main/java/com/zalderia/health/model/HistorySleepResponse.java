package com.zalderia.health.model;

import java.util.List;

/**
 * A friend's sleep of one day (SLEEPDAYURL), one entry a night's record.
 * data : [{"beginTime":"2024-01-01 23:00:00","endTime":"2024-01-02 07:00:00","dsTimes":7200,"qsTimes":21600,"mlist":"[{\"stime\":1704121200,\"sleepType\":1,\"sleepLong\":1800}]"}]
 */
public class HistorySleepResponse {
    public int code;
    public String message;
    public List<SleepBean> data;

    public static class SleepBean {
        public String id;
        public String userId;
        public String beginTime;
        public String endTime;
        public int dsTimes;
        public int qsTimes;
        /**
         * A segment list stored as a string. In the example stime is in seconds, unlike the
         * millisecond rtime of the other readings.
         */
        public String mlist;
    }
}
