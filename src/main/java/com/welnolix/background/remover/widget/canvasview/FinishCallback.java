/*
 * Declares one callback method, onFinish, that takes no arguments and returns nothing.
 */
package com.welnolix.background.remover.widget.canvasview;

public interface FinishCallback {
    void onFinish();
}
