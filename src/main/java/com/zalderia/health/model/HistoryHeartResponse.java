package com.zalderia.health.model;

import java.util.List;

/**
 * A friend's heart rate of one day (HEARTDAYURL).
 * data : [{"id":"1","userId":"100001","mlist":"[{\"hour\":9,\"rtime\":1700000000000,\"heartTimes\":72}]"}]
 */
public class HistoryHeartResponse {
    public int code;
    public String message;
    public List<HeartBean> data;

    public static class HeartBean {
        public String id;
        public String userId;
        /**
         * A JSON array stored as a string; it must be parsed again to get the readings.
         */
        public String mlist;
    }
}
