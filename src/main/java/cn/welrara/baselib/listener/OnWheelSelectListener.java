/*
 * Callback that passes year, month and day as strings through two methods, onSelect and
 * onEndSelect.
 */
package cn.welrara.baselib.listener;

public interface OnWheelSelectListener {
    void onSelect(String year, String month, String day);

    void onEndSelect(String year, String month, String day);
}
