/*
 * Empty class with no members, usable only as a type marker.
 */
package com.zalderia.health.event;

public class ECGData {
}
