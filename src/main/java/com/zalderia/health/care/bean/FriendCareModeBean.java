/*
 * Models a reply made of a code, a message and one Data object with five integer fields.
 */
package com.zalderia.health.care.bean;

public class FriendCareModeBean {

    /**
     * code : 0
     * message :
     * data : {"bloodOxygen":7,"hrv":0,"respiratoryRate":0,"heartLine":12,"temperature":40}
     */

    public int code;
    public String message;
    /**
     * Created up front, so a fresh bean's fields read as zero instead of failing on a null data.
     */
    public Data data = new Data();

    public class Data {
        /**
         * bloodOxygen : 7
         * hrv : 0
         * respiratoryRate : 0
         * heartLine : 12
         * temperature : 40
         */

        public int bloodOxygen;
        public int hrv;
        public int respiratoryRate;
        public int heartLine;
        public int temperature;

    }
}
