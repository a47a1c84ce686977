/*
 * Groups a font type code, a display name and a Typeface. All three are set once by the
 * constructor and no accessors are exposed.
 */
package cn.welrara.baselib.bean;

import android.graphics.Typeface;

/**
 * 字体类型: 1 normal, 2 monospace, 3 sans-serif, 4 serif
 */
public class FontTypeInfo {

    private int fontType;

    private String name;

    private Typeface typeface;

    public FontTypeInfo(int fontType, String name, Typeface typeface) {
        this.fontType = fontType;
        this.name = name;
        this.typeface = typeface;
    }
}
