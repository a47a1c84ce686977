/*
 * Carries one unlock flag. It has no setter, so it stays false unless deserialized.
 */
package cn.welrara.baselib.bean;

/**
 * 解锁（关闭广告）查询结果
 */
public class UnlockInfo {

    private boolean isUnlock;

    public boolean isUnlock() {
        return isUnlock;
    }
}
