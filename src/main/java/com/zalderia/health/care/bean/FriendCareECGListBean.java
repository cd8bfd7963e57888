package com.zalderia.health.care.bean;

import java.util.List;

/**
 * A friend's ECG records of one day (HEARTLINESINGLE), oldest first; data is the samples as
 * "[a,b,c]".
 */
public class FriendCareECGListBean {
    /**
     * code and message describe the call itself; the records are in data only.
     */
    public int code;
    public String message;
    public List<Data> data;

    public static class Data {
        public long time;
        /**
         * Same name as the outer list but plain text; parse "[a,b,c]" before use.
         */
        public String data;
        public int hrHz;
    }
}
