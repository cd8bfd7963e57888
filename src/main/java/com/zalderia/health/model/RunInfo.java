package com.zalderia.health.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One GPS run. listUuid keys its stored track points, timeFormat is the label of the run list.
 */
public class RunInfo implements Serializable {
    public String listUuid = UUID.randomUUID().toString();
    public String timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    public float desSize;//公里
    public int heartTimes;
    public int runTime;//秒
    public int type;
    public float kmh;
    public String ps = "0'00\"";//配速

    /**
     * Speed in km/h and pace (minutes and seconds per km) from the distance and the time.
     */
    public void makeKmh() {
        // A zero time or distance would divide by zero, so both values reset to nothing.
        if (runTime <= 0 || desSize <= 0) {
            kmh = 0;
            ps = "0'00\"";
            return;
        }
        // Example: 5 km in 1800 s gives 5 / 0.5 = 10 km/h and 360 s per km, so ps is 6'00".
        kmh = desSize / (runTime / 3600f);
        int secPerKm = (int) (runTime / desSize);
        ps = String.format(Locale.US, "%d'%02d\"", secPerKm / 60, secPerKm % 60);
    }
}
