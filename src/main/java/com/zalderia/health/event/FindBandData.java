package com.zalderia.health.event;

/**
 * The watch's answer to a setting; result 0 means success.
 */
public class FindBandData {
    private int result;

    /**
     * No setter exists, so each answer needs a new event object.
     */
    public FindBandData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
