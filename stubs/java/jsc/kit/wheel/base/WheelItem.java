package jsc.kit.wheel.base;

/**
 * Stand-in for the jsc wheel-view kit (see jsc.kit.wheel.dialog.ColumnWheelDialog): one item of
 * a wheel, shown as its text.
 */
public class WheelItem {
    private final String showText;

    public WheelItem(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }
}
