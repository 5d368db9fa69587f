/*
 * Holds a ColorPanel and a list so that setColors can be called later by whatever runs this
 * Runnable.
 */
package com.welnolix.background.remover.widget;

import java.util.List;

public final class ListRefreshTask implements Runnable {
    public final ColorPanel target;
    public final List items;

    public ListRefreshTask(ColorPanel colorPanel, List list) {
        target = colorPanel;
        items = list;
    }

    @Override
    public final void run() {
        target.setColors(items);
    }
}
