package com.zalderia.health.model;

import java.util.List;

/**
 * A friend's blood pressure of one day (BLOODDAYURL).
 * data : [{"id":"1","userId":"100001","mlist":"[{\"SBP\":80,\"DBP\":120,\"rtime\":1700000000000}]"}]
 */
public class HistoryBloodResponse {
    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String userId;
        /**
         * A JSON array stored as a string; it must be parsed again to get the readings.
         */
        public String mlist;
    }
}
