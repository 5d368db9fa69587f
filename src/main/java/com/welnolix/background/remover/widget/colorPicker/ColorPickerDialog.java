/*
 * Lets the user type a hex color. A watcher keeps the field starting with '#'. Confirm strips it,
 * widens the digits to six, parses them as an opaque color and hands that to the callback before
 * dismissing. A parse failure shows a warning toast and keeps the dialog open, and back presses
 * and outside taps do not close it.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogInputColorBinding;
import com.welnolix.background.remover.dialog.BaseDialog;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.util.DisplayUtils;
import com.welnolix.background.remover.util.UiUtils;

public class ColorPickerDialog extends BaseDialog {
    DialogInputColorBinding binding;
    private Callback<Integer> callback;

    public ColorPickerDialog(Context context) {
        super(context, R.style.Dialog);
        // Sets a fixed width of 334 dp with wrapping height; the soft input flags keep the
        // keyboard shown and resize the window for it.
        if (getWindow() != null) {
            Window dialogWindow = getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = DisplayUtils.dpToPx(334.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //使 editText 上推
			lp.softInputMode= WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            dialogWindow.setAttributes(lp);
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // binding is only set once onCreate has run.
        if (binding != null) {
			AppHelper.showKeyboard(binding.etCode);//显示键盘
        }
    }

    @Override
    public void dismiss() {
		// Expects onCreate to have run, since binding is used without a null check.
		AppHelper.hideKeyboard(binding.etCode);//关闭键盘
        super.dismiss();
    }

    public void setCallback(Callback<Integer> callBack) {
        this.callback = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogInputColorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        AppHelper.showKeyboard(binding.etCode);
		//取消
		binding.tvCancel.setOnClickListener(v -> dismiss());
		//确定
		binding.tvConfirm.setOnClickListener(v -> {
			try {
				// Null, empty or non-hex input throws here and lands in the catch below.
				int parsedColor = parseHexColor(readHexInput());
				if (callback != null) {
					callback.onCallback(parsedColor);
				}
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
                UiUtils.showWarningToastAsync(getContext().getString(R.string.Not_a_valid_code));
			}
		});

        binding.etCode.addTextChangedListener(new HashPrefixWatcher(this));
    }

	private String readHexInput() {
		String hexStr = binding.etCode.getText().toString();
		// A field holding only the '#' prefix, or nothing, yields null; otherwise every '#' is
		// removed.
		if (hexStr.length() > 1) {
			hexStr = hexStr.replace("#", "");
		} else {
			hexStr = null;
		}
		return hexStr;
	}

	private int parseHexColor(String hexColor) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(hexColor)) {
			// Three digits are doubled, so "f0a" becomes "ff00aa".
			if (hexColor.length() == 3) {
				for (int i = 0; i < hexColor.length(); i++) {
					sb.append(hexColor.charAt(i)).append(hexColor.charAt(i));
				}
				hexColor = sb.toString();
			} else {
				// Inputs of 6 digits or more get no padding.
				while (sb.length() < 6 - hexColor.length()) {
					sb.append("0");
				}
				// Shorter input is zero-padded on the left, so "1a" becomes "00001a".
				hexColor = sb.append(hexColor).toString();
			}
		}
		if (TextUtils.isEmpty(hexColor)) {
			throw new NumberFormatException();
		}
		// Alpha is forced to full, so "80ff0000" loses its own alpha. The cast keeps only the low
		// 32 bits, and more than sixteen digits overflow parseLong.
		return (int) (Long.parseLong(hexColor, 16) | 0xFF000000L);
	}
}
