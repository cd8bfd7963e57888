/*
 * Scheme keys stored on calendar days; PeriodMonthView compares them to choose a cell's fill and
 * text colours.
 */
package com.zalderia.health.setting.female_physiological_cycle;

public class PhysiologicalType {
    //安全期
    public static final String SECURITY = "security";
    //月经期
    public static final String MENSTRUATION = "menstruation";
    //怀孕期
    public static final String PREGNANCY = "pregnancy";
    //排卵期
    public static final String OVULATION = "ovulation";
}
