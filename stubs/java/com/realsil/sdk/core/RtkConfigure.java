package com.realsil.sdk.core;

/**
 * Stand-in for the Realtek (Realsil) SDK's configuration (the vendor's firmware-update SDK is not
 * served): the debug and log settings that RtkCore is initialised with.
 */
public class RtkConfigure {
    private final boolean debugEnabled;
    private final boolean printLog;
    private final String logTag;

    private RtkConfigure(Builder builder) {
        debugEnabled = builder.debugEnabled;
        printLog = builder.printLog;
        logTag = builder.logTag;
    }

    public boolean isPrintLog() {
        return printLog;
    }

    public String getLogTag() {
        return logTag;
    }

    public static class Builder {
        private boolean debugEnabled;
        private boolean printLog;
        private String logTag = "Realsil";

        public Builder debugEnabled(boolean enabled) {
            debugEnabled = enabled;
            return this;
        }

        public Builder printLog(boolean print) {
            printLog = print;
            return this;
        }

        public Builder logTag(String tag) {
            logTag = tag;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
