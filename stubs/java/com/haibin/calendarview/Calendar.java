package com.haibin.calendarview;

/**
 * Stand-in for CalendarView (see MonthView): one day of a month view, with its scheme (a mark the
 * app gives the day) and its lunar text.
 */
public class Calendar {
    private final int day;
    private final boolean currentMonth;
    private final boolean currentDay;
    private String scheme;
    private String lunar = "";

    public Calendar(int day, boolean currentMonth, boolean currentDay) {
        this.day = day;
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
    }

    public int getDay() {
        return day;
    }

    public boolean isCurrentMonth() {
        return currentMonth;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Always empty here; CalendarView gives the lunar date.
     */
    public String getLunar() {
        return lunar;
    }
}
