/*
 * Holds a server reply made of a code, a message and a list of hourly entries. Each entry's
 * readings arrive as one JSON array string.
 */
package com.zalderia.health.care.bean;

import java.util.ArrayList;
import java.util.List;

public class FriendCareDataBean {


    /**
     * code : 0
     * message :
     * data : [{"hour":12,"id":"6251055d-1bc9-4ae3-b8b1-8574e55f3c2f","mlist":"[{\"data\":54,\"time\":\"12:46\"},{\"data\":54,\"time\":\"13:46\"},{\"data\":54,\"time\":\"14:46\"},{\"data\":54,\"time\":\"15:46\"},{\"data\":54,\"time\":\"16:46\"},{\"data\":54,\"time\":\"17:46\"},{\"data\":54,\"time\":\"18:46\"},{\"data\":54,\"time\":\"19:46\"},{\"data\":54,\"time\":\"20:46\"},{\"data\":54,\"time\":\"21:47\"},{\"data\":54,\"time\":\"22:46\"},{\"data\":54,\"time\":\"23:46\"}]"}]
     */

    public int code;
    public String message;
    /**
     * Starts as an empty list, so a bean built in code can be looped over without a null check.
     */
    public List<Data> data = new ArrayList<>();

    /**
     * This is a non-static inner class, so creating an instance in code needs an enclosing
     * FriendCareDataBean.
     */
    public class Data {
        /**
         * hour : 12
         * id : 6251055d-1bc9-4ae3-b8b1-8574e55f3c2f
         * mlist : [{"data":54,"time":"12:46"},{"data":54,"time":"13:46"},{"data":54,"time":"14:46"},{"data":54,"time":"15:46"},{"data":54,"time":"16:46"},{"data":54,"time":"17:46"},{"data":54,"time":"18:46"},{"data":54,"time":"19:46"},{"data":54,"time":"20:46"},{"data":54,"time":"21:47"},{"data":54,"time":"22:46"},{"data":54,"time":"23:46"}]
         */

        public int hour;
        public String id;
        /**
         * Kept as raw text, as the sample shows, so callers must parse it into data/time pairs
         * themselves.
         */
        public String mlist;
        public String userId;

    }



}
