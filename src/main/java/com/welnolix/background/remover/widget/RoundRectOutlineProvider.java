package com.welnolix.background.remover.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Clips a view to a rounded rectangle of its own size with a fixed corner radius in pixels.
 */
public class RoundRectOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    public RoundRectOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
