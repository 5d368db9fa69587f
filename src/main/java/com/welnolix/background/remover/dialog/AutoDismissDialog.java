/*
 * Confirmation dialog that closes itself about two seconds after each show; back and a touch
 * outside also close it.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogProjectSavedSuccessBinding;

public class AutoDismissDialog extends BaseDialog {

    private DialogProjectSavedSuccessBinding binding;

    /**
     * Earliest time the delayed check may dismiss; each show moves it 2 seconds ahead.
     */
    private long showTime;

    public AutoDismissDialog(Context context) {
        super(context, R.style.CommonDialog);
        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // The window is sized to wrap its content.
            attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogProjectSavedSuccessBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
    }

    @Override
    public void show() {
        super.show();

        showTime = System.currentTimeMillis() + 2000;

        // binding exists only after onCreate, which super.show() above triggers the first time;
        // it stays null when the show was skipped for a finishing Activity.
        if (binding == null) {
            return;
        }
        // Showing again before the delay ends pushes showTime later, so the older runnable finds
        // the time not yet reached and only the latest one dismisses. Example: shows at t=0 and
        // t=1500 end in a dismissal at about t=3500, not t=2000.
        binding.getRootView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (System.currentTimeMillis() >= showTime) {
                    dismiss();
                }
            }
        }, 2000);
    }
}
