/*
 * Fieldless class whose instances act purely as a type-identified signal.
 */
package com.zalderia.health.event;

public class CloseRealStep {

    /**
     * 历史计步关闭后，实时计步数据也停止
     */
}
