/*
 * Edits one color through three seek bars, read either as RGB channels or as HSV components. A
 * user drag writes one component into the array for the active mode. syncAndNotify then derives
 * the color and the other array from it, calls the callback and redraws labels and bar gradients.
 * Bar positions are set only by a PanelRefresher posted after setMode or setHsv, never after a
 * drag. The constructor loads the initial color and starts in HSV mode.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.welnolix.background.remover.R;

// 动态 RGB/HSV 面板
public class ColorModePanel implements View.OnClickListener {
	/**
	 * The hsv argument is the panel's own hsvValues array, passed without copying.
	 */
	public interface ColorValueCallback {
		void onColorChanged(int newColor, float[] hsvColor);
	}

	/**
	 * Null until the constructor calls setMode; every check compares against HSV, so null is
	 * handled like RGB.
	 */
	ColorMode mode;
	private int currentColor = -1;
	/**
	 * Channels run 0 to 255 and are kept in step with hsvValues, which holds hue in degrees 0 to
	 * 360 and saturation and value 0 to 1.
	 */
	int[] rgbValues = new int[3];
	float[] hsvValues = new float[3];

	ColorSeekBar firstBar, secondBar, thirdBar;
	private TextView  rgbTab, hslTab;
	private TextView label1, label2, label3, value1, value2, value3;
	private ColorValueCallback callback;

	public enum ColorMode { RGB, HSV}


	public ColorModePanel(View rootView, int initialColor, ColorValueCallback callback) {
		this.callback = callback;
		this.firstBar = rootView.findViewById(R.id.sb_color_1);
		this.secondBar = rootView.findViewById(R.id.sb_color_2);
		this.thirdBar = rootView.findViewById(R.id.sb_color_3);
		this.rgbTab = rootView.findViewById(R.id.tvRGB);
		this.hslTab = rootView.findViewById(R.id.tvHSL);
		rgbTab.setOnClickListener(this::onClick);
		hslTab.setOnClickListener(this::onClick);

		label1 = rootView.findViewById(R.id.tv_color_1);
		label2 = rootView.findViewById(R.id.tv_color_2);
		label3 = rootView.findViewById(R.id.tv_color_3);
		value1 = rootView.findViewById(R.id.tv_num_1);
		value2 = rootView.findViewById(R.id.tv_num_2);
		value3 = rootView.findViewById(R.id.tv_num_3);

		firstBar.setListener(new ColorSeekBar.SeekBarListener() {
			@Override
			public void onTouchStart(float progress) {

			}

			@Override
			public void onProgressChanged(float progressX, float progress, boolean isFromUser) {
				// Changes not flagged as coming from the user leave the stored values and the
				// callback untouched.
				if (isFromUser) {
					if (mode == ColorMode.HSV) {
						// Progress runs 0 to 1 and is scaled to degrees, so 0.5 gives hue 180.
						hsvValues[0] = progress * 360f;
					} else {
						// The cast truncates: 0.5 gives 127, and only progress 1 reaches 255.
						rgbValues[0] = (int) (progress * 255);
					}
					syncAndNotify(ColorModePanel.this);
				}
			}

			@Override
			public void onTouchEnd() {
			}
		});
		secondBar.setListener(new ColorSeekBar.SeekBarListener() {
			@Override
			public void onTouchStart(float progress) {

			}

			@Override
			public void onProgressChanged(float progressX, float progress, boolean isFromUser) {
				if (isFromUser) {
					if (mode == ColorMode.HSV) {
						hsvValues[1] = progress;
					} else {
						rgbValues[1] = (int) (progress * 255);
					}
					syncAndNotify(ColorModePanel.this);
				}
			}

			@Override
			public void onTouchEnd() {

			}
		});
		thirdBar.setListener(new ColorSeekBar.SeekBarListener() {
			@Override
			public void onTouchStart(float progress) {

			}

			@Override
			public void onProgressChanged(float progressX, float progress, boolean isFromUser) {
				if (isFromUser) {
					if (mode == ColorMode.HSV) {
						hsvValues[2] = progress;
					} else {
						rgbValues[2] = (int) (progress * 255);
					}
					syncAndNotify(ColorModePanel.this);
				}
			}

			@Override
			public void onTouchEnd() {
			}
		});
		currentColor = initialColor;
		// colorToHSV writes into hsvValues, which setHsv then replaces with a copy.
		Color.colorToHSV(initialColor, hsvValues);
		// mode is still null here, so this first redraw takes the RGB branch; setMode on the next
		// line redraws in HSV and posts a second refresh.
		setHsv(hsvValues);
		setMode(ColorMode.HSV);
	}

	/**
	 * The active mode's array is the source and the other is derived from the resulting color, so
	 * HSV (0, 1, 1) gives opaque red and RGB 255, 0, 0. The callback runs before the redraw.
	 */
	static void syncAndNotify(ColorModePanel panel) {
		if (panel.mode == ColorMode.HSV) {
			panel.currentColor = Color.HSVToColor(panel.hsvValues);
			panel.rgbValues[0] = Color.red(panel.currentColor);
			panel.rgbValues[1] = Color.green(panel.currentColor);
			panel.rgbValues[2] = Color.blue(panel.currentColor);
		} else {
			panel.currentColor = Color.rgb(panel.rgbValues[0], panel.rgbValues[1], panel.rgbValues[2]);
			Color.colorToHSV(panel.currentColor, panel.hsvValues);
		}
		if (panel.callback != null) {
			panel.callback.onColorChanged(panel.currentColor, panel.hsvValues);
		}
		panel.updateViews();
	}

	private void setMode(ColorMode newMode) {
		// Clicking the tab of the current mode does nothing.
		if (mode == newMode) {
			return;
		}
		if (newMode == ColorMode.RGB) {
			rgbTab.setSelected(true);
			hslTab.setSelected(false);
			rgbTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			hslTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			label1.setText("R");
			label2.setText("G");
			label3.setText("B");
		} else {
			hslTab.setSelected(true);
			rgbTab.setSelected(false);
			hslTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			rgbTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			label1.setText("H");
			label2.setText("S");
			label3.setText("L");
		}
		mode = newMode;
		updateViews();
		// Bar progress is applied later on thirdBar's message queue, not at once.
		thirdBar.post(new PanelRefresher(this));
	}

	private void updateViews() {
		int startColor, endColor;
		if (mode == ColorMode.HSV) {
			// Hue shows as whole degrees, and saturation and value as truncated percent, so 0.456
			// shows 45.
			value1.setText("" + (int) hsvValues[0]);
			value2.setText("" + (int) (hsvValues[1] * 100));
			value3.setText("" + (int) (hsvValues[2] * 100));

			float[] hsvForFirst = new float[3];
			float[] hsvForSecond = new float[3];
			float[] hsvForThird = new float[3];

			for (int i = 0; i < 3; i++) {
				hsvForFirst[i] = hsvValues[i];
				hsvForSecond[i] = hsvValues[i];
				hsvForThird[i] = hsvValues[i];
			}

			firstBar.setOverlayMode(true);
			// Overlay alpha falls as saturation rises: saturation 0 gives 1, and saturation 1
			// gives 0.
			firstBar.setOverlayAlpha(1f - hsvValues[1]);
			//第二进度条（饱和度）
			hsvForSecond[1] = 0f;
			// The gradient runs from saturation 0 to 1 at the current hue and value.
			startColor = Color.HSVToColor(hsvForSecond);
			hsvForSecond[1] = 1f;
			endColor = Color.HSVToColor(hsvForSecond);
			secondBar.setColors(startColor, endColor);
			//第三进度条（亮度）
			hsvForThird[2] = 0f;
			// It runs from value 0, which is black, to full value at the current hue and
			// saturation.
			startColor = Color.HSVToColor(hsvForThird);
			hsvForThird[2] = 1f;
			endColor = Color.HSVToColor(hsvForThird);
			thirdBar.setColors(startColor, endColor);
			return;
		}
		// Each bar spans its channel from 0 to 255 with the other two held, so RGB (10, 20, 30)
		// gives the first bar (0, 20, 30) to (255, 20, 30).
		value1.setText("" + rgbValues[0]);
		value2.setText("" + rgbValues[1]);
		value3.setText("" + rgbValues[2]);

		int[] rgbForFirst = new int[3];
		int[] rgbForSecond = new int[3];
		int[] rgbForThird = new int[3];

		for (int i = 0; i < 3; i++) {
			rgbForFirst[i] = rgbValues[i];
			rgbForSecond[i] = rgbValues[i];
			rgbForThird[i] = rgbValues[i];
		}

		firstBar.setOverlayMode(false);
		rgbForFirst[0] = 0;
		startColor = Color.rgb(rgbForFirst[0], rgbForFirst[1], rgbForFirst[2]);
		rgbForFirst[0] = 255;
		endColor = Color.rgb(rgbForFirst[0], rgbForFirst[1], rgbForFirst[2]);
		firstBar.setColors(startColor, endColor);
		rgbForSecond[1] = 0;
		startColor = Color.rgb(rgbForSecond[0], rgbForSecond[1], rgbForSecond[2]);
		rgbForSecond[1] = 255;
		endColor = Color.rgb(rgbForSecond[0], rgbForSecond[1], rgbForSecond[2]);
		secondBar.setColors(startColor, endColor);
		rgbForThird[2] = 0;
		startColor = Color.rgb(rgbForThird[0], rgbForThird[1], rgbForThird[2]);
		rgbForThird[2] = 255;
		endColor = Color.rgb(rgbForThird[0], rgbForThird[1], rgbForThird[2]);
		thirdBar.setColors(startColor, endColor);
	}

	/**
	 * Copies the input so the caller's later writes do not reach the panel, derives RGB from it,
	 * and redraws. Unlike syncAndNotify it never calls the callback, so a color pushed in from
	 * outside is not echoed back.
	 */
	public void setHsv(float[] newHsv) {
		hsvValues = newHsv.clone();
		currentColor = Color.HSVToColor(newHsv);
		rgbValues[0] = Color.red(currentColor);
		rgbValues[1] = Color.green(currentColor);
		rgbValues[2] = Color.blue(currentColor);
		updateViews();
		thirdBar.post(new PanelRefresher(this));
	}

	/**
	 * Other view ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvHSL) {
			setMode(ColorMode.HSV);
		} else if (id == R.id.tvRGB) {
			setMode(ColorMode.RGB);
		}
	}
}
