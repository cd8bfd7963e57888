package com.zalderia.health.event;

/**
 * Today's steps, calories (kcal) and distance (metres), streamed by the watch.
 */
public class RealTimeSportData {
    private int steps;
    private int calorie;
    private int distance;

    /**
     * The order is steps, calorie, distance. All three are ints, so a swapped argument still
     * compiles and gives wrong values.
     */
    public RealTimeSportData(int steps, int calorie, int distance) {
        this.steps = steps;
        this.calorie = calorie;
        this.distance = distance;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDistance() {
        return distance;
    }
}
