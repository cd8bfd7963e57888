/*
 * Memberless class; instances hold nothing and are distinguished only by type.
 */
package com.zalderia.health.event;

public class PhotoData {
}
