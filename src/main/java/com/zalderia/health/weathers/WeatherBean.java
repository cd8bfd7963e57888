package com.zalderia.health.weathers;

import java.util.List;

/**
 * The weather service's reply: the weather now and the forecast of the coming days.
 * code : 0
 * data : {"condCode":100,"tmp":"25","weather":[{"date":"2024-01-01","tmpMax":"30","tmpMin":"20","condCodeD":101}]}
 */
public class WeatherBean {
    public int code;
    public String message;
    public Data data;

    public static class Data {
        public int condCode;
        /**
         * Temperatures come as strings, as in the sample above; parse them before any arithmetic.
         */
        public String tmp;
        public List<Weather> weather;

        public static class Weather {
            public String date;
            public String tmpMax;
            public String tmpMin;
            public int condCodeD;
        }
    }
}
