/*
 * Holds an icon value and a title. No constructor or setter in this class assigns them.
 */
package cn.welrara.baselib.bean;

/**
 * 申请权限列表中的一项：图标与说明
 */
public class RequestPermissionInfo {

    private int icon;

    private String title;

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
