/*
 * Draws the selection frame around a canvas item: a dashed rectangle, delete, layer, edit and zoom
 * buttons, and four size handles, all inflated from a layout and bound through ButterKnife.
 * Controllers position the frame with updateLayout, passing the content rectangle. The view adds a
 * margin on every side and stores the padded box, which the content getters turn back into content
 * coordinates. Hit tests work in the view's own unrotated coordinates: getHandleAt finds a size
 * handle and isInResizeCorner checks the bottom-right square. Visibility setters store a flag and
 * recompute the buttons and handles, and button clicks go to one OnItemActionListener.
 */
package com.welnolix.background.remover.widget.pxcanvas.itempos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.util.DisplayUtils2;

/**
 * 素材位置编辑框：虚线框、操作按钮和尺寸调整手柄。
 */
public class ItemPosEditView extends FrameLayout {
    /**
     * Read from App.context when the class loads, so that context must be set before
     * ItemPosEditView is first used.
     */
    private static final int iconEdgeSize = App.context.getResources().getDimensionPixelSize(R.dimen.edit_view_icon_edge_size);
    private static final int handleSize = DisplayUtils2.dpToPx(26.0F);
    /**
     * Smallest frame size in either direction; smaller content still gets a frame this big.
     */
    private static final float minSize = DisplayUtils2.dpToPx(80.0F);
    @BindView(R.id.change_size_bottom_btn)
    ImageView bottomSizeBtn;
    @BindView(R.id.iv_btn_edit_view_delete)
    View btnDelete;
    @BindView(R.id.iv_btn_edit_view_edit)
    View btnEdit;
    @BindView(R.id.iv_btn_edit_view_layer)
    View btnLayer;
    @BindView(R.id.iv_btn_edit_view_zoom)
    View btnZoom;
    /**
     * The content rectangle grown by margin on each side, before the minimum size is applied.
     */
    private float paddedWidth;
    private float paddedHeight;
    private float paddedLeft;
    private float paddedTop;
    /**
     * When false, the action buttons are GONE and containsPoint never hits the resize corner.
     */
    private boolean controlsVisible = true;
    private boolean borderSelected;
    private boolean sizeHandlesVisible;
    private OnItemActionListener actionListener;
    @BindView(R.id.change_size_left_btn)
    ImageView leftSizeBtn;
    @BindView(R.id.change_size_right_btn)
    ImageView rightSizeBtn;
    @BindView(R.id.change_size_top_btn)
    ImageView topSizeBtn;
    @BindView(R.id.v_dash_rect)
    protected View vDashRect;
    /**
     * 虚线框厚度
     */
    private final int strokeWidth;
    /**
     * 虚线框margin
     */
    protected int margin;

    public ItemPosEditView(Context context) {
        super(context);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.edit_view_rect_stroke_width);
        // The margin is the configured rect margin minus the stroke width, and every padding
        // calculation uses this reduced value.
        margin = getResources().getDimensionPixelSize(R.dimen.edit_view_rect_margin) - strokeWidth;
        LayoutInflater.from(getContext()).inflate(R.layout.border_view, this);
        // Binding fills the @BindView fields and must come before vDashRect is used below.
        ButterKnife.bind(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vDashRect.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        vDashRect.setLayoutParams(layoutParams);
        // The zoom button is disabled and has no click binding; it only shows or hides with the
        // other buttons.
        btnZoom.setEnabled(false);
    }

    private void updateButtons() {
        if (controlsVisible) {
            // With controls on, the buttons show only while the border is selected; INVISIBLE
            // keeps their space in the layout.
            int visibility = borderSelected ? View.VISIBLE : View.INVISIBLE;
            btnDelete.setVisibility(visibility);
            btnLayer.setVisibility(visibility);
            btnEdit.setVisibility(visibility);
            btnZoom.setVisibility(visibility);
        } else {
            btnDelete.setVisibility(View.GONE);
            btnLayer.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            btnZoom.setVisibility(View.GONE);
        }

        // The size handles follow sizeHandlesVisible alone, whatever controlsVisible is.
        int visibility = sizeHandlesVisible ? View.VISIBLE : View.INVISIBLE;
        topSizeBtn.setVisibility(visibility);
        leftSizeBtn.setVisibility(visibility);
        bottomSizeBtn.setVisibility(visibility);
        rightSizeBtn.setVisibility(visibility);
    }

    public float getContentHeight() {
        // Example: a margin of 10 and a padded height of 120 give a content height of 100.
        return paddedHeight - margin * 2;
    }

    public float getContentWidth() {
        return paddedWidth - margin * 2;
    }

    public float getContentLeft() {
        return paddedLeft + margin;
    }

    public float getContentTop() {
        return paddedTop + margin;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean isSizeHandlesVisible() {
        return sizeHandlesVisible;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * 返回命中的尺寸手柄：1上、2左、3下、4右，未命中返回-1。
     */
    public int getHandleAt(float x, float y) {
        int width = getWidth();
        int height = getHeight();

        // The top and bottom handles are centred horizontally and the left and right ones
        // vertically, each a handleSize square at its edge. Example with width 200 and a
        // handleSize of 26 px: startX is 87 and endX is 113, so (100, 10) returns 1. Checks run
        // top, bottom, left, right, so top wins where ranges overlap, and the strict comparisons
        // exclude the exact edges.
        float startX = width / 2f - handleSize / 2f;
        float endX = startX + handleSize;
        float startY = height / 2f - handleSize / 2f;
        float endY = startY + handleSize;

        if (x > startX && x < endX && y > 0 && y < handleSize) {
            return 1;
        }

        if (x > startX && x < endX && y > height - handleSize && y < height) {
            return 3;
        }

        if (y > startY && y < endY && x > 0 && x < handleSize) {
            return 2;
        }

        if (y > startY && y < endY && x > width - handleSize && x < width) {
            return 4;
        }

        return -1;
    }

    /**
     * Inclusive test against an iconEdgeSize square in the frame's bottom-right corner, in
     * unrotated local coordinates.
     */
    public boolean isInResizeCorner(float x, float y) {
        if (x >= getWidth() - iconEdgeSize
                && x <= getWidth()
                && y >= getHeight() - iconEdgeSize
                && y <= getHeight()
        ) {
            return true;
        }
        return false;
    }

    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setSizeHandlesVisible(boolean visible) {
        sizeHandlesVisible = visible;
        updateButtons();
    }

    public void updateLayout(float left, float top, float width, float height, float rotation) {

        // Example with a margin of 10: content at left 50 with width 100 becomes paddedLeft 40 and
        // paddedWidth 120.
        width += margin * 2;
        height += margin * 2;

        paddedWidth = width;
        paddedHeight = height;
        paddedLeft = left - margin;
        paddedTop = top - margin;

        setX(paddedLeft);
        setY(paddedTop);
        // paddedWidth keeps the true padded size, so the getters still report the real content
        // while the frame grows. Example: padded width 50 and min 80 shift x left by 15.
        if (width < minSize) {
            setX(paddedLeft - ((minSize - paddedWidth) / 2));
            width = minSize;
        }
        if (height < minSize) {
            setY(paddedTop - ((minSize - paddedHeight) / 2));
            height = minSize;
        }

        // The pivot sits at the frame centre, the same centre the controllers rotate around when
        // they undo the rotation in hit tests.
        setPivotX(width / 2f);
        setPivotY(height / 2f);
        setRotation(rotation);

        ViewGroup.LayoutParams lp = getLayoutParams();
        // A view not yet given layout params gets new ones; the sizes are truncated to int.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams((int) width, (int) height);
        } else {
            lp.width = (int) width;
            lp.height = (int) height;
        }
        setLayoutParams(lp);
    }

    public void setDashRectVisible(boolean visible) {
        vDashRect.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Hiding the dash also hides the handles without changing sizeHandlesVisible, so a later
        // updateButtons call can show them again.
        int visibility = sizeHandlesVisible && visible ? View.VISIBLE : View.INVISIBLE;
        topSizeBtn.setVisibility(visibility);
        leftSizeBtn.setVisibility(visibility);
        bottomSizeBtn.setVisibility(visibility);
        rightSizeBtn.setVisibility(visibility);
    }

    public void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
        updateButtons();
    }

    public void setBorderSelected(boolean selected) {
        borderSelected = selected;
        updateButtons();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @OnClick({R.id.iv_btn_edit_view_delete, R.id.iv_btn_edit_view_layer, R.id.iv_btn_edit_view_edit})
    public void onViewClicked(View view) {
        // Each button's click is forwarded only if a listener is set; with none set, the click is
        // dropped.
        switch (view.getId()) {
            case R.id.iv_btn_edit_view_delete:
                if (actionListener != null) {
                    actionListener.onDelete(view);
                }
                break;
            case R.id.iv_btn_edit_view_layer:
                if (actionListener != null) {
                    actionListener.onLayer(view);
                }
                break;
            case R.id.iv_btn_edit_view_edit:
                if (actionListener != null) {
                    actionListener.onEdit(view);
                }
                break;
            default:
                break;
        }
    }

    public interface OnItemActionListener {
        void onDelete(View v);

        void onLayer(View v);

        void onEdit(View v);
    }
}
