/*
 * Empty type with no fields or methods, identified purely by its class.
 */
package com.zalderia.health.event;

public class HistorySleepData {
}
