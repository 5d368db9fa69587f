/*
 * Shows a color picker panel inside the activity's content view, sliding it up on show and down on
 * hide. hsv and currentColor are the shared state: the hue wheel, brightness bar, RGB/HSV panel
 * and hex dialog each write hsv. syncFromHsv then pushes it into the panel, or updateViews pushes
 * it into the wheel and bar, and both refresh the hex label and may notify the listener. Done and
 * outside taps report currentColor as saved; close reports initialColor.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.StringBuilderUtil;

import com.welnolix.background.remover.binding.DialogColorPickerBinding;
import com.welnolix.background.remover.util.UiUtils;

import java.lang.ref.WeakReference;

public class ColorPickerView2 {
	/**
	 * Cleared and set to null when hide finishes; after that showHexDialog does nothing.
	 */
	WeakReference<Activity> activityRef;
	DialogColorPickerBinding binding;
	public ColorModePanel panel;
	float[] hsv;
	private ColorPickerDialog dialog;
	int currentColor;
	private ColorPickListener listener;
	/**
	 * Stays 0 until setColor, which makes it the value reported on close.
	 */
	private int initialColor;
	private int panelHeight;

	public interface ColorPickListener {
		void onColorChanged(int newColor);
        /**
         * @param isSave true 保存当前颜色；false 取消，回传初始色值
         */
		void onColorSelected(boolean isSave, int newColor);
	}

	public ColorPickerView2(Activity activity, DialogColorPickerBinding binding, int panelHeight) {
		this.hsv = new float[3];
		this.binding = binding;
		this.panelHeight = panelHeight;
		activityRef = new WeakReference<>(activity);
		// Starts at HSV (0, 0, 1), which is white.
		hsv[2] = 1f;
		currentColor = Color.HSVToColor(hsv);
		updateHexLabel();

		this.binding.containerView.getLayoutParams().height = panelHeight;
		this.binding.containerView.requestLayout();

		// initialColor is still 0 here, so the panel starts from color 0 until setColor pushes a
		// real one.
		panel = new ColorModePanel(this.binding.tabColorPanel, initialColor, new ColorChangeForwarder(this));
		this.binding.sbV.setShowBorder(true);
		this.binding.sbV.post(()->{
			// Progress is 1 minus value, so 0 matches the full value set above.
			binding.sbV.setProgress(0f);
		});
		//点击外部区域时
		this.binding.getRoot().setOnClickListener(v -> {
			if (listener != null) {
				listener.onColorSelected(true, currentColor);
			}
			hide();
		});
		//拦截点击事件
		this.binding.containerView.setOnClickListener(v -> {
		});
		this.binding.ivClose.setOnClickListener(v -> {
			if (listener != null) {
				listener.onColorSelected(false, initialColor);
			}
			hide();
		});
		this.binding.ivDone.setOnClickListener(v -> {
			if (listener != null) {
				listener.onColorSelected(true, currentColor);
			}
			hide();
		});
		//点击 HEX 色值显示输入框
		this.binding.tvColorStr.setOnClickListener(v -> showHexDialog());

		this.binding.hueView.setListener(new PickerHueListener(this));
		this.binding.sbV.setListener(new PickerBrightnessListener(this));
	}

	public static ColorPickerView2 createAndShow(Activity activity, int panelHeight) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		ViewGroup contentView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		try {
			contentView = (ViewGroup) contentView.getChildAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		DialogColorPickerBinding binding = DialogColorPickerBinding.inflate(inflater, contentView, true);
		ColorPickerView2 pickerView = new ColorPickerView2(activity, binding, panelHeight);
		// Slides in from panelHeight below; the listener sets the status bar color when the slide
		// ends.
		UiUtils.animateTranslationY(pickerView.binding.getRoot(), pickerView.panelHeight, 0f,
				new StatusBarRestoreListener(pickerView));
		return pickerView;
	}

	private void showHexDialog() {
		if (activityRef == null) {
			return;
		}
		if (activityRef.get() != null) {
			// Created once and reused on later taps.
			if (dialog == null) {
				dialog = new ColorPickerDialog(activityRef.get());
				dialog.setCallback(this::onDialogColorPicked);
			}
			dialog.show();
		}
	}

	private void updateHexLabel() {
		TextView textView = binding.tvColorStr;
		StringBuilder sb = StringBuilderUtil.withPrefix("#");
		String hex;
		// toHexString gives lowercase digits without leading zeros, so a channel of 5 arrives as
		// "5" and is widened to "05".
		String red = Integer.toHexString(Color.red(currentColor));
		String green = Integer.toHexString(Color.green(currentColor));
		String blue = Integer.toHexString(Color.blue(currentColor));
		if (red.length() == 1) {
			red = StringBuilderUtil.concat(new StringBuilder(), "0", red);
		}
		if (green.length() == 1) {
			green = StringBuilderUtil.concat(new StringBuilder(), "0", green);
		}
		if (blue.length() == 1) {
			blue = StringBuilderUtil.concat(new StringBuilder(), "0", blue);
		}
		hex = red + green + blue;
		textView.setText(sb.append(hex).toString());
		binding.tvColorStr.setBackgroundColor(currentColor);
	}

	private void notifyHsvChange() {
		updateViews(true);
	}

	/**
	 * Uses currentColor for the hex label without recomputing it, so callers must set it to match
	 * hsv first. The bar shows 1 minus value, so value 0.25 gives progress 0.75.
	 */
	private void updateViews(boolean notify) {
		binding.hueView.setHsv(hsv);
		binding.sbV.setProgress(1f - hsv[2]);
		updateHexLabel();
		if (notify && listener != null) {
			listener.onColorChanged(Color.HSVToColor(hsv));
		}
	}

	private void syncFromHsv(boolean notify) {
		// The panel's setHsv does not call back, so this does not loop through
		// ColorChangeForwarder.
		panel.setHsv(hsv);
		currentColor = Color.HSVToColor(hsv);
		updateHexLabel();
		if (notify && listener != null) {
			listener.onColorChanged(Color.HSVToColor(hsv));
		}
	}

	static void syncPanelAndNotify(ColorPickerView2 pickerView) {
        pickerView.syncFromHsv(true);
    }

	static void refreshPickerAndNotify(ColorPickerView2 pickerView) {
        pickerView.updateViews(true);
    }

	/**
	 * The thumb shows the current hue and saturation at full value, so HSV (120, 0.5, 0.2) yields
	 * the color of (120, 0.5, 1); hsv[2] is restored afterwards.
	 */
	final void updateBrightnessGradient() {
		float v = hsv[2];
		hsv[2] = 1f;
		int color = Color.HSVToColor(hsv);
		hsv[2] = v;

		binding.sbV.setThumbColor(color);
	}

	public void hide() {
		// After sliding down by panelHeight, removes the root and sets the status bar transparent;
		// failures in the window calls are only printed.
		UiUtils.animateTranslationY(binding.getRoot(), 0f, panelHeight, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				ViewParent p = binding.getRoot().getParent();
				if (p instanceof ViewGroup) {
					((ViewGroup) p).removeView(binding.getRoot());
				}
				if (activityRef != null) {
					if (activityRef.get() != null) {
						Activity activity = activityRef.get();
						try {
							Window w = activity.getWindow();
							w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							w.setStatusBarColor(Color.TRANSPARENT);
						} catch (Exception e) {
							e.printStackTrace();
						}
						activityRef.clear();
					}
				}
				activityRef = null;
			}
		});
	}

	public void onDialogColorPicked(Integer newColor) {
		// The panel is synced silently first, then notifyHsvChange notifies the listener once.
		Color.colorToHSV(newColor, hsv);
		syncFromHsv(false);
		notifyHsvChange();
		updateBrightnessGradient();
	}

	public void setColor(int color) {
		initialColor = color;
		Color.colorToHSV(color, hsv);
		// View updates wait for the root's message queue, and no listener is notified.
		binding.getRoot().post(() -> {
			syncFromHsv(false);
			updateViews(false);
			updateBrightnessGradient();
		});
	}

	public void setListener(ColorPickListener listener) {
		this.listener = listener;
	}
}
