/*
 * Converts between metric and imperial units and cuts floats to one or two decimals. Most methods
 * scale the value and cast it to int, which truncates toward zero instead of rounding.
 */
package cn.welrara.baselib.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    private NumberUtils() {
    }

    /**
     * 判断数字保留一位小数后是否有小数
     */
    public static String getValueWithOnePoint(float value) {
        // The cast truncates: 2.37f gives 23, so the result is "2.3"; 2.0f gives 20, and 20 % 10
        // == 0 returns "2" with no decimal point.
        int newValue = (int) (value * 10);
        if (newValue % 10 == 0) {
            return newValue / 10 + "";
        }
        return newValue * 1.0f / 10 + "";
    }

    /**
     * @param meter
     * @Description: 米转换为英里
     */
    public static float meterToMileN(Float meter) {
        // Uses 0.0006214 miles per metre: 1609 m gives 0.9998, ×10 is 9.998, cast to 9, so 0.9. A
        // null meter fails on unboxing.
        return ((int) (0.0006214 * meter * 10)) / 10f;
    }

    /**
     * @Description: 保留一位小数（向下截断）
     */
    public static float getRealNum(String number) {
        // BigDecimal parses the exact decimal text, so "2.79" becomes 2.7; text that is null or
        // not a number throws.
        return new BigDecimal(number).setScale(1, RoundingMode.DOWN).floatValue();
    }

    /**
     * @Description 磅转化kg
     */
    public static float PoundToKg(float p) {
        return p / 2.2046f;
    }

    private static float cm2In(float cm) {
        return cm / 2.54f;
    }

    /**
     * @Description: 厘米转换英尺和英寸
     */
    public static int[] cm2FtIn(float cm) {
        int[] ftin = new int[2];
        float inches = cm2In(cm);
        // Whole feet first, then the leftover whole inches: 180 cm gives 5.9 → 5 ft and 70.87 − 60
        // = 10.87 → 10 in.
        ftin[0] = (int) (cm / 30.48f);
        ftin[1] = (int) (inches - ftin[0] * 12);
        return ftin;
    }

    public static float cmToFtin(float cm) {
        return cm / 30.48f;
    }

    public static float ftInTocm(float ft) {
        return ft * 30.48f;
    }

    /**
     * @Description 公斤转化磅
     */
    public static float kgToPound(float k) {
        return k * 2.2046f;
    }

    /**
     * @Description: 米转换为公里
     */
    public static float meterToKMN(float meter) {
        // The ×10 and /10 cancel, so 1234 m gives 1.234 with no cut to one decimal.
        return meter / 1000f * 10f / 10f;
    }

    public static float meterToMile(float meter) {
        return meter / 1609f;
    }

    public static float getOnePointValue(float value) {
        return ((int) (value * 10)) * 1f / 10;
    }

    public static float getTwoPointValue(float value) {
        return ((int) (value * 100)) * 1f / 100;
    }

    public static float inToCm(float inch) {
        return inch * 2.54f;
    }
}
