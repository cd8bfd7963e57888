package com.zalderia.health.event;

/**
 * The watch's answer to a setting; result 0 means success.
 */
public class SkinColorData {
    private int result;

    /**
     * The value is fixed at construction; subscribers can only read it.
     */
    public SkinColorData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
