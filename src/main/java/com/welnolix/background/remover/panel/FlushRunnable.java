/*
 * Completion action handed to a panel's show animation; it runs that panel's queued pending
 * actions.
 */
package com.welnolix.background.remover.panel;

public final class FlushRunnable implements Runnable {public final BasePanel panel;public FlushRunnable(BasePanel r) { this.panel = r; }

// 面板显示动画结束后执行的回调
@Override public final void run() { panel.flushPending(); }}
