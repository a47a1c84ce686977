/*
 * Declares a class with no fields or methods.
 */
package cn.welrara.baselib.utils;

public class XiaoMiPayUtils {
}
