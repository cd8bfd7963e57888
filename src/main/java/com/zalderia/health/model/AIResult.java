/*
 * Holds an analysed heart rhythm type code and its atrial fibrillation confidence.
 */
package com.zalderia.health.model;

public class AIResult {
    public int qrstype;//结果类型，0表示正常，1表示心跳过快，2表示心跳过慢，3表示可疑早搏，4表示TST，5表示AFIB
    public String afflag;//房颤可信度
}
