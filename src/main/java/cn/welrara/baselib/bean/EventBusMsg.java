/*
 * Carries one integer kind. Nothing in this class assigns msgType, so it stays zero unless
 * deserialized.
 */
package cn.welrara.baselib.bean;

/**
 * EventBus 消息，msgType 区分消息种类
 */
public class EventBusMsg {

    private int msgType;

    public int getMsgType() {
        return msgType;
    }
}
