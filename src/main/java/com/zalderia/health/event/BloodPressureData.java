package com.zalderia.health.event;

/**
 * The watch's answer to a setting; result 0 means success.
 */
public class BloodPressureData {
    private int result;

    /**
     * No setter exists, so a posted answer cannot be altered by subscribers.
     */
    public BloodPressureData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
