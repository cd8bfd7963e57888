package com.zalderia.health.view.chart.highlight;

/**
 * The touched place of a chart: the highlighted entry's values and where it is drawn, in pixels.
 */
public class Highlight {
    private final float x;
    private final float y;
    /**
     * drawX and drawY are the pixel position inside the chart at the time of the touch; x and y
     * are data values.
     */
    private final float drawX;
    private final float drawY;

    public Highlight(float x, float y, float drawX, float drawY) {
        this.x = x;
        this.y = y;
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
