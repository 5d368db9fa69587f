/*
 * Confirm-or-cancel dialog that runs a caller-supplied callback only when the confirm button is
 * pressed. The cancel button, back and a touch outside all close it without calling back.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogEraserAskBinding;
import com.welnolix.background.remover.model.impl.ICallback;

public class CallbackDialog extends BaseDialog {

    DialogEraserAskBinding binding;

    /**
     * May stay null; confirm then only dismisses.
     */
    private ICallback callback;

    public CallbackDialog(Context context) {
        super(context, R.style.CommonDialog);


        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // Full-width window, as tall as its content, centered on screen.
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogEraserAskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        binding.btnCancel.setOnClickListener(v -> dismiss());
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        binding.btnConfirm.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCallback();
            }
            dismiss();
        });
    }

}
