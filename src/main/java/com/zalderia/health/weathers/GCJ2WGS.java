package com.zalderia.health.weathers;

import java.util.HashMap;
import java.util.Map;

/**
 * 火星坐标转 GPS 坐标: the places that AMap gives are in GCJ-02, the offset grid used on maps in
 * China; the weather service takes WGS-84. Outside China the two are the same.
 */
public class GCJ2WGS {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * The WGS-84 place of a GCJ-02 one, as "lat" and "lon" (one step of the inverse: good to a
     * few metres).
     */
    public static Map<String, Double> changedGps(double lat, double lon) {
        Map<String, Double> map = new HashMap<>();
        // Points outside this box are returned with both values unchanged.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            map.put("lat", lat);
            map.put("lon", lon);
            return map;
        }
        // Offsets in degrees from the grid's centre point, 105 E 35 N.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x, y, 160.0, 320.0);
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x, x, 150.0, 300.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees at this latitude; the longitude one grows with
        // 1/cos(lat).
        dLat = dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = dLon * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        // Subtracts the forward offset computed at the GCJ-02 point itself, which is one step of
        // the inverse.
        map.put("lat", lat - dLat);
        map.put("lon", lon - dLon);
        return map;
    }

    /**
     * v is y for the latitude offset and x for the longitude offset.
     */
    private static double wave(double x, double v, double c, double d) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(v * Math.PI) + 40.0 * Math.sin(v / 3.0 * Math.PI)) * 2.0 / 3.0
                + (c * Math.sin(v / 12.0 * Math.PI) + d * Math.sin(v * Math.PI / 30.0)) * 2.0 / 3.0;
    }
}
