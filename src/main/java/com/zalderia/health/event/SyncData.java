/*
 * Empty class with no members, meaningful only through its type identity.
 */
package com.zalderia.health.event;

public class SyncData {
}
