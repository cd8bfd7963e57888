package com.zalderia.health.event;

/**
 * A real-time blood-pressure reading has come from the watch.
 */
public class RealTimeBloodData {
}
