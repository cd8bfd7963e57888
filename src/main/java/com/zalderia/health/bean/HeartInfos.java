package com.zalderia.health.bean;

/**
 * Element type of HeartLineActivity's heartList.
 */
public class HeartInfos {
}
