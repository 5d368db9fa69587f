/*
 * Maps each message kind to a fixed integer that is stored with a message and turned back into a
 * type when the message is read. Both lookups scan values() in order.
 */
package com.welnolix.feedback.message;

/**
 * 每种常量都有一个实例值typeValue
 * 在消息存储时会把此值存入
 * 读取消息时由此值重新得到类型
 */
public enum MessageType {
    /**
     * 未知
     */
    UNKNOWN(0),

    /**
     * 文字消息
     */
    TEXT(10001),

    /**
     * 图片消息
     */
    IMAGE(10002),

    /**
     * 提示消息
     */
    TIP(10003),

    /**
     * 用户选择项
     */
    OPTION(10004),

    /**
     * 选择问题
     */
    ASK(10005);

    public int typeValue;

    MessageType(int value) {
        this.typeValue = value;
    }

    public static MessageType typeForInt(int value) {
        for (MessageType m : MessageType.values()) {
            if (m.typeValue == value) {
                return m;
            }
        }
        // Any integer not listed, such as 99999, yields UNKNOWN.
        return UNKNOWN;
    }

    /**
     * 转换实例值
     *
     * @param m 类型
     * @return 实例值
     */
    public static int typeValueByType(MessageType m) {
        for (MessageType t : MessageType.values()) {
            if (t == m) {
                return t.typeValue;
            }
        }
        // Reached only for a null argument, which maps to 0.
        return UNKNOWN.typeValue;
    }
}
