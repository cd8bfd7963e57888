package com.zalderia.health.view.chart.temperature;

/**
 * One reading of a day line chart (temperature, heart rate, SpO2, ...): its value, the minute of
 * the day it was taken at, and the unit shown after it.
 */
public class TemperBean {
    public float temper;
    public int minute;
    public String unit = "";

    /**
     * Leaves unit at its default, the empty string; the three-argument form sets it.
     */
    public TemperBean(float temper, int minute) {
        this.temper = temper;
        this.minute = minute;
    }

    public TemperBean(float temper, int minute, String unit) {
        this(temper, minute);
        this.unit = unit;
    }
}
