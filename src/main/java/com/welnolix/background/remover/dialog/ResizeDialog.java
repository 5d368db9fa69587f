/*
 * Dialog for entering a target width and height in pixels, bounded below by 100 and above by the
 * device tier's size. Initial values come from setInitialSize, applied at once or when onCreate
 * fills the fields. Each edit to either field runs validateInputs through the two watchers, which
 * shows a hint and enables OK only for valid input. OK passes the parsed size to resultCallback;
 * the keyboard is shown on show and hidden on dismiss.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogSizeEditBinding;
import com.welnolix.background.remover.util.DeviceTier;
import com.welnolix.background.remover.util.UiUtils;
import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.utils.graphics.IntSize;

public class ResizeDialog extends BaseDialog {

    private DialogSizeEditBinding binding;

    private Callback<IntSize> resultCallback;

    private int initialWidth;
    private int initialHeight;

    private DeviceTier sizeConfig;

    public ResizeDialog(Context context) {
        super(context, R.style.Dialog);
        if (getWindow() != null) {
            // Adjust-resize shrinks the window so the dialog stays above the soft keyboard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void hideKeyboard() {
        AppHelper.hideKeyboard(binding.etW);
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before the dialog goes away, while etW is still attached.
        hideKeyboard();
        super.dismiss();
    }

    public void setResultCallback(Callback<IntSize> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setInitialSize(int width, int height) {
        this.initialWidth = width;
        this.initialHeight = height;
        // Before onCreate there are no views, so the stored values are applied in onCreate
        // instead.
        if (binding != null) {
            fillInitialValues();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogSizeEditBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        // The tier is read on each creation, and its size is the upper bound used by
        // validateInputs.
        sizeConfig = DeviceTier.getTier();
        binding.tvLimitTip.setText(getStringOrEmpty(R.string.max_resize_value_is_d, sizeConfig.size));
        String dbgTip = "最大上限: " + sizeConfig.size;
        // Debug builds also toast the limit.
        if (App.debug) {
            UiUtils.showToastAsync(dbgTip);
        }
        fillInitialValues();
        // Validates the prefilled values once so the hint and OK button match them.
        validateInputs(this);

        binding.etW.requestFocus();
        // Puts the cursor at the end of the prefilled width.
        binding.etW.setSelection(binding.etW.getText().toString().length());
        //显示软键盘
        AppHelper.showKeyboard(binding.etW);

        // Watchers are added after the initial values are filled, so that prefill doesn't trigger
        // the watchers; the prefilled values are validated once explicitly above.
        binding.etW.addTextChangedListener(new WidthInputWatcher(this));
        binding.etH.addTextChangedListener(new HeightInputWatcher(this));

        binding.ivClose.setOnClickListener(v -> {
            dismiss();
        });
        binding.tvOk.setOnClickListener(v -> {
            // The enabled state mirrors the last validation, so an invalid size never reaches the
            // callback; this listener does not dismiss the dialog.
            if (!binding.tvOk.isEnabled()) {
                return;
            }
            if (resultCallback != null) {
                resultCallback.onCallback(
                        new IntSize(
                                parseSize(binding.etW),
                                parseSize(binding.etH)
                        )
                );
            }
        });
    }

    private void fillInitialValues() {
        // Zero or negative values leave a field untouched, so it stays empty on first creation.
        if (initialWidth > 0) {
            binding.etW.setText(String.valueOf(initialWidth));
        }
        if (initialHeight > 0) {
            binding.etH.setText(String.valueOf(initialHeight));
        }
    }

    private int parseSize(EditText et) {
        int result = 0;
        try {
            // Empty, non-numeric or out-of-range text such as "99999999999" throws and yields 0,
            // which then fails the minimum check.
            result = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    static void validateInputs(ResizeDialog dialog) {
        boolean valid = true;
        int w = dialog.parseSize(dialog.binding.etW);
        int h = dialog.parseSize(dialog.binding.etH);
        // The maximum is checked first: width 5000 and height 50 against a limit of 4000 show the
        // maximum hint, not the minimum one.
        int max = dialog.sizeConfig.size;
        if (w > max || h > max) {
            valid = false;
            dialog.binding.tvLimitTip.setText(dialog.getStringOrEmpty(R.string.max_resize_value_is_d, dialog.sizeConfig.size));
            dialog.binding.tvLimitTip.setVisibility(View.VISIBLE);
        } else if (w < 100 || h < 100) {
            valid = false;
            dialog.binding.tvLimitTip.setText(R.string.min_limit_size);
            dialog.binding.tvLimitTip.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space, so the layout does not shift.
            dialog.binding.tvLimitTip.setVisibility(View.INVISIBLE);
        }
        dialog.binding.tvOk.setEnabled(valid);
    }

    @Override
    public void show() {
        super.show();
        // onCreate runs only on the first show, so on later shows focus, cursor and keyboard are
        // restored here.
        if (binding != null) {
            binding.etW.requestFocus();
            binding.etW.setSelection(binding.etW.getText().toString().length());
            //显示软键盘
            AppHelper.showKeyboard(binding.etW);
        }
    }
}
