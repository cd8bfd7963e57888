package com.zalderia.health.event;

/**
 * The watch's answer to a setting; result 0 means success.
 */
public class DonotDisturbeData {
    private int result;

    /**
     * The value is fixed at construction; readers can only call getResult.
     */
    public DonotDisturbeData(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
}
