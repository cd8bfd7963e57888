package cn.addapp.pickers.listeners;

/**
 * Stand-in for android-pickers (see cn.addapp.pickers.picker.WheelPicker): told the picked item
 * and its index when the user submits a SinglePicker.
 */
public interface OnItemPickListener<T> {
    void onItemPicked(int index, T item);
}
