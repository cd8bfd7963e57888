package com.zalderia.health.view.chart.stepnumber;

/**
 * One step period of a step chart, with its begin and end as "HH:mm".
 */
public class StepBean {
    /**
     * Nothing here sets these, so the getters return null until the fields are filled.
     */
    private String beginhhmm;
    private String endhhmm;

    public String getBeginhhmm() {
        return beginhhmm;
    }

    public String getEndhhmm() {
        return endhhmm;
    }
}
