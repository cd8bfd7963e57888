/*
 * Fieldless signal class; an instance conveys meaning only through its type.
 */
package com.zalderia.health.event;

public class CloseRealHeart {

    /**
     * 历史心率关闭后，实时心率指令也关闭
     */
}
