package com.zalderia.health.model;

import java.util.List;

/**
 * One page of a friend's ECG records (HEARTLINELIST), newest first. data is the samples as
 * "[a,b,c]", medicalResult the AI result as JSON text ({"afflag":0,"qrstype":1}).
 */
public class ElectrocardiogramListBean {
    public int code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public List<Data> items;

        public static class Data {
            public long time;
            /**
             * Samples are text, not an array; parse "[a,b,c]" before use.
             */
            public String data;
            public int hrHz;
            public int hhhh;
            public int maxb;
            public int minb;
            public int age;
            public int sex;
            /**
             * This is JSON held as a string and needs its own parse.
             */
            public String medicalResult;
        }
    }
}
