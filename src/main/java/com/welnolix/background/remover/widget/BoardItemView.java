/*
 * Wraps one PxCanvasView that fills the page, so a pager can hold, recycle and rebind one board
 * canvas per page. Binding and the released state pass straight through to the inner canvas, which
 * callers reach through getBoardView.
 */
package com.welnolix.background.remover.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.widget.canvasview.PxCanvasView;
import com.welnolix.background.remover.widget.export.BoardRenderer;

public class BoardItemView extends FrameLayout{

    private PxCanvasView boardView;

    public BoardItemView(Context context, ItemPickListener listener) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        boardView = new PxCanvasView(context);
        // The listener is set only here, so a view obtained again from the cache keeps the
        // callback it was built with.
        boardView.setCallback(listener);
        addView(boardView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    public PxCanvasView getBoardView() {
        return boardView;
    }

    public boolean isReleased() {
        return boardView.isReleased();
    }

    /**
     * fitWidth is forwarded unchanged; BoardPagerAdapter always passes false.
     */
    public void bindBoard(DrawBoard board, BoardRenderer renderer,
                          int width, int height, boolean fitWidth) {
        boardView.bindBoard(board, renderer, width, height, fitWidth);
    }
}
