/*
 * One selectable image entry. The path is fixed at construction, and the check flag starts false
 * until setCheck changes it.
 */
package cn.welrara.baselib.bean;

/**
 * 我的作品列表中的一张图片
 */
public class MyPhotoInfo {

    private String path;

    private boolean check;

    public MyPhotoInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
