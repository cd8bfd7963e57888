package cn.addapp.pickers.common;

/**
 * Stand-in for android-pickers (see cn.addapp.pickers.picker.WheelPicker): the two lines around
 * a wheel's selected row, their colour, alpha (0..255) and ratio, the part of the width left
 * empty at each end.
 */
public class LineConfig {
    private int color = 0xFF33B5E5;
    private int alpha = 255;
    private float ratio;

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public int getColor() {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public float getRatio() {
        return ratio;
    }
}
