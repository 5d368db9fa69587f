/*
 * Shared state for board pager adapters: context, renderer, page size, project, item view factory
 * and an empty flag that hides every page.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;

import androidx.viewpager.widget.PagerAdapter;

import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.widget.export.BoardRenderer;

public abstract class BasePagerAdapter extends PagerAdapter {

    protected Context context;
    protected BoardRenderer renderer;
    protected int width;
    protected int height;
    /**
     * Starts at -1 so the first primary-item call always runs.
     */
    protected int currentPosition = -1;
    protected Project project;
    protected boolean empty = false;
    protected ItemPickListener viewFactory;
}
