/*
 * Carries a single int result back to a caller, as in pick-mode requests.
 */
package com.welnolix.background.remover.panel;

/**
 * 用于回调一个int值的函数式接口
 */
public interface IntCallback {
    void onValue(int color);
}
