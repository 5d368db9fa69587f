/*
 * Moves and uniformly scales a View from gestures handled by the SnapTransformHandler base, and
 * reports gesture phases to registered AnimationCallback listeners. onDown clears two per-gesture
 * flags. setTransform sets started on the first user-driven frame, and moveTo sets finished on its
 * first call. onUp then sends restore, cancel and finish callbacks according to those flags and
 * clears them. The getters report a view's drawn size as its layout size times its scale, and
 * setTransform turns a requested width back into a scale factor.
 */
package com.welnolix.background.remover.widget.animation;

import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.widget.gesture.SnapTransformHandler;

import java.util.LinkedList;

public class ViewAnimator extends SnapTransformHandler<View> {

    /**
     * Listeners are notified in insertion order; addListener drops null, but the same listener
     * added twice is notified twice.
     */
    private final LinkedList<AnimationCallback> listeners = new LinkedList<>();
    /**
     * Set by the first user-driven setTransform of a gesture and cleared by onDown and onUp.
     */
    private boolean started;
    /**
     * Set by the first moveTo of a gesture; while it is set, notifyStart skips onStart and onUp
     * sends onCancel.
     */
    private boolean finished;

    /**
     * Returns the target to zero translation and unit scale, then reports a scale of 1 about the
     * view's centre; a 200x100 view reports (100, 50, 1). Does nothing while no target is bound.
     */
    public void reset() {
        final View view = getTarget();
        if (view == null) {
            return;
        }
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setScaleX(1f); //直接对目标 X 方向大小缩放, 1 表示保持原始大小
        view.setScaleY(1f);
        for (final AnimationCallback listener : listeners) {
            listener.onScale(view.getWidth() / 2f, view.getHeight() / 2f, 1);
        }
    }

    @Override
    protected void onDown(float pointX, float pointY) {
        super.onDown(pointX, pointY);
        started = false;
        finished = false;
    }

    @Override
    protected void onUp(float pointX, float pointY, boolean longPressed) {
        super.onUp(pointX, pointY, longPressed);
        // Order matters here: onRestore goes out only if a user transform started, onCancel only
        // if moveTo ran, and onFinish always goes to every listener.
        if (started) {
            for (final AnimationCallback listener : listeners) {
                listener.onRestore();
            }
        }
        started = false;
        if (finished) {
            for (final AnimationCallback listener : listeners) {
                listener.onCancel();
            }
        }
        for (final AnimationCallback listener : listeners) {
            listener.onFinish();
        }
        finished = false;
    }

    @Override
    protected void onDrag(float x, float y, float dx, float dy) {
        super.onDrag(x, y, dx, dy);
    }

    @Override
    protected void onScale(float dx, float dy, float scale, float angle) {
        super.onScale(dx, dy, scale, angle);
    }

    /**
     * The first fromUser transform of a gesture sends start and end once; later frames only move
     * and scale.
     */
    @Override
    protected void setTransform(View target, float x, float y, float width, float height, float rotation, boolean fromUser) {
        if (fromUser && !started) {
            started = true;
            for (final AnimationCallback listener : listeners) {
                notifyStart(listener);
            }
        }
        // Scale is relative to layout width and is applied to both axes, so the aspect ratio is
        // kept and height is unused; a width of 300 on a 150-wide view gives a scale of 2.
        final float screenScale = width * 1.0f / target.getWidth();
        target.setX(x);
        target.setY(y);
        target.setScaleX(screenScale);
        target.setScaleY(screenScale);
        if (fromUser) {
            for (final AnimationCallback listener : listeners) {
                // Reports x plus half the layout width, and y plus half the layout height; a
                // 100x100 view at (20, 30) reports (70, 80).
                listener.onScale(x + target.getWidth() / 2f,
                        y + target.getHeight() / 2f, screenScale);
            }
        }
    }

    @Override
    protected float getHeight(View target) {
        // Drawn height rather than layout height; a height of 100 with scaleY 1.5 returns 150.
        return target.getHeight() * target.getScaleY();
    }

    @Override
    protected float getRotation(View target) {
        return target.getRotation();
    }

    @Override
    protected float getWidth(View target) {
        return target.getWidth() * target.getScaleX();
    }

    @Override
    protected float getX(View target) {
        return target.getX();
    }

    @Override
    protected float getY(View target) {
        return target.getY();
    }

    @Override
    protected void moveTo(float x, float y) {
        // Together with notifyStart, this check means each gesture sends onStart at most once,
        // whether moveTo or a user transform comes first.
        if (!finished) {
            finished = true;
            if (!started) {
                for (final AnimationCallback listener : listeners) {
                    listener.onStart();
                }
            }
        }
        for (final AnimationCallback listener : listeners) {
            listener.onPosition(x, y);
        }
    }

    public void addListener(AnimationCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 绑定参与动画的目标视图
     */
    public void bindTarget(ViewGroup container, View target, float imageWidth, float imageHeight) {
        super.attach(container, target);
        // The ratio is image width over image height, so a 1920x1080 image gives about 1.78.
        setAspectRatio(imageWidth / imageHeight);
    }

    public void notifyStart(AnimationCallback listener) {
        if (!finished) listener.onStart();
        listener.onEnd();
    }

    public interface AnimationCallback {

        void onStart();

        void onPosition(float x, float y);

        void onEnd();

        void onCancel();

        void onFinish();

        void onScale(float x, float y, float scale);

        void onRestore();

    }
}
