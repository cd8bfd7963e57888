/*
 * Holds the server's answer for a friend's sport on one day, with each entry keeping its segments
 * unparsed.
 */
package com.zalderia.health.model;

import java.util.List;

/**
 * A friend's sport of one day (SPORTDAYURL).
 * data : [{"id":"1","userId":"100001","mlist":"[{\"des\":800,\"hour\":9,\"step\":1000,\"cakl\":40,\"begindate\":1700000000000,\"enddate\":1700003600000}]"}]
 */
public class HistorySportResponse {
    public int code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String userId;
        /**
         * JSON array text of the segments, to be parsed separately.
         */
        public String mlist;
    }
}
