/*
 * Shows a short tip with optional start and end icons near the bottom of whichever activity
 * ActivityTracker reports as current, then fades it out. Two shared instances exist, chosen by the
 * static style, and they differ only in bottom margin. Each is added full-size to an activity's
 * decor view and is moved when the current activity's class changes. Each show call refills the
 * content, cancels any running fade and shows the tip fully opaque. With autoHide it then starts a
 * fresh fade whose end hides the view, and style and duration fall back to their defaults.
 */
package com.welnolix.background.remover.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.welnolix.background.remover.binding.ToastRepeatBinding;
import com.welnolix.background.remover.cutout.ActivityTracker;
import com.welnolix.background.remover.util.DisplayUtils2;

import java.util.Objects;

public class FloatTip extends FrameLayout {

    private static FloatTip normalInstance;
    private static FloatTip largeInstance;
    /**
     * Milliseconds the tip stays opaque before its 500 ms fade starts.
     */
    private static int defaultDuration = 1500;
    /**
     * 1 picks the large instance and any other value picks the normal one; it applies to the next
     * show call only.
     */
    private static int style = 0;
    private ValueAnimator animator;
    /**
     * -1 hides the matching icon; any other value is used as an image resource.
     */
    private int iconRes = -1;
    private int secondIconRes = -1;
    private String text;
    private int duration;
    private ToastRepeatBinding binding;
    private int bottomMargin;
    private int textSize;
    /**
     * Canonical class name of the activity whose decor view holds this instance, or null when it
     * is detached.
     */
    private String ownerName;
    private boolean autoHide = true;

    public FloatTip(Context context, int bottomMargin, int textSize) {
        super(context);
        this.bottomMargin = bottomMargin;
        this.textSize = textSize;
        this.binding = ToastRepeatBinding.inflate(LayoutInflater.from(getContext()), this, false);
        final LayoutParams props = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The inner view wraps its content and sits bottom-centred, 40 dp from each side and
        // bottomMargin above the bottom edge.
        props.leftMargin = props.rightMargin = DisplayUtils2.dpToPx(40.0F);
        props.bottomMargin = this.bottomMargin;
        props.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.addView(binding.getRoot(), props);
        this.binding.tvText.setTextSize(this.textSize);
        updateText();
        updateIcons();
    }

    private void attachTo(Activity activity) {
        ViewGroup contentView = ((ViewGroup) activity.getWindow().getDecorView());
        contentView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The tip is added hidden; show makes it visible once the content is set.
        this.setVisibility(GONE);
    }

    /**
     * An instance is removed only when its owner name matches this activity's class, so ownership
     * is keyed by class, not by activity object. Clearing ownerName makes the next show attach the
     * instance again.
     */
    public static void detachFrom(Activity activity) {
        if (activity == null) return;
        String name = activity.getClass().getCanonicalName();
        if (normalInstance != null && Objects.equals(name, normalInstance.ownerName)) {
            normalInstance.ownerName = null;
            if (normalInstance.getParent() instanceof ViewGroup) {
                ((ViewGroup) normalInstance.getParent()).removeView(normalInstance);
            }
        }
        if (largeInstance != null && Objects.equals(name, largeInstance.ownerName)) {
            largeInstance.ownerName = null;
            if (largeInstance.getParent() instanceof ViewGroup) {
                ((ViewGroup) largeInstance.getParent()).removeView(largeInstance);
            }
        }
    }

    public static void show(int firstIcon, int secondIcon, String text) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        FloatTip instance = null;
        // With no current activity nothing is shown, but style and duration are still reset at the
        // end.
        if (activity != null) {
            if (style != 1) {
                if (normalInstance == null) {
                    synchronized (FloatTip.class) {
                        if (normalInstance == null) {
                            normalInstance = new FloatTip(activity, DisplayUtils2.dpToPx(120.0F), 16);
                        }
                    }
                }
                instance = normalInstance;
            } else {
                if (largeInstance == null) {
                    synchronized (FloatTip.class) {
                        if (largeInstance == null) {
                            largeInstance = new FloatTip(activity, DisplayUtils2.dpToPx(235.0F), 16);
                        }
                    }
                }
                instance = largeInstance;
            }
            // A fresh or detached instance attaches to this activity. One owned by another
            // activity class is first removed from its old parent.
            if (instance.ownerName == null) {
                instance.ownerName = activity.getClass().getCanonicalName();
                instance.attachTo(activity);
            } else if (!instance.ownerName.equals(activity.getClass().getCanonicalName())) {
                instance.ownerName = activity.getClass().getCanonicalName();
                ViewParent viewGroup = instance.getParent();
                if (viewGroup instanceof ViewGroup) {
                    ((ViewGroup) viewGroup).removeView(instance);
                }
                // no click callback is set, so a click does nothing
                instance.binding.getRoot().setOnClickListener(v -> {
                });
                instance.attachTo(activity);
            }
            instance.bringToFront();
        }
        if (instance != null) {
            instance.iconRes = firstIcon;
            instance.secondIconRes = secondIcon;
            instance.text = text;
            instance.duration = defaultDuration;
            instance.updateText();
            instance.updateIcons();
            // Listeners are removed before cancel because cancelling ends the animator, and
            // HideOnEndListener would otherwise hide the tip that is being shown.
            if (instance.animator != null) {
                instance.animator.removeAllListeners();
                instance.animator.removeAllUpdateListeners();
                instance.animator.cancel();
            }
            instance.setAlpha(1f);
            instance.setVisibility(VISIBLE);
            // With the defaults the tip stays opaque for 1500 ms, fades linearly to 0 over 500 ms,
            // and is then set to GONE.
            if (instance.autoHide) {
                (instance.animator = ValueAnimator.ofFloat(1f, 0.0f))
                        .setDuration(500)
                        .setStartDelay(instance.duration);
                instance.animator.setInterpolator(new LinearInterpolator());
                instance.animator.addUpdateListener(new AlphaUpdateListener(instance));
                instance.animator.addListener(new HideOnEndListener(instance));
                instance.animator.start();
            }
        }
        style = 0;
        defaultDuration = 1500;
    }


    public static void setStyle(int style) {
        FloatTip.style = style;
    }

    private void updateIcons() {
        if (this.binding == null) return;
        if (this.iconRes == -1) {
            this.binding.ivIconStart.setVisibility(GONE);
        } else {
            this.binding.ivIconStart.setImageResource(this.iconRes);
            this.binding.ivIconStart.setVisibility(VISIBLE);
        }
        if (this.secondIconRes == -1) {
            this.binding.ivIconEnd.setVisibility(GONE);
        } else {
            this.binding.ivIconEnd.setImageResource(this.secondIconRes);
            this.binding.ivIconEnd.setVisibility(VISIBLE);
        }

    }

    private void updateText() {
        if (this.binding == null) return;
        // A null text hides the text view; otherwise the text is shown at full alpha.
        if (this.text != null) {
            this.binding.tvText.setText(this.text);
            this.binding.tvText.setVisibility(VISIBLE);
            this.binding.tvText.setAlpha(1f);
        } else {
            this.binding.tvText.setVisibility(GONE);
        }
    }
}
