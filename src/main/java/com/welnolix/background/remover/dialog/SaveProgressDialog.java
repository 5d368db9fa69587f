/*
 * Non-cancelable progress dialog with a spinning image. The rotation starts in onCreate, restarts
 * on later shows and is cleared on dismiss, so it is not left running while the dialog is hidden.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogProjectSaveProgressBinding;

public class SaveProgressDialog extends BaseDialog {

    private DialogProjectSaveProgressBinding binding;

    public SaveProgressDialog(Context context) {
        super(context, R.style.CommonDialog);

        if (getWindow() != null) {
            Window window = getWindow();
            WindowManager.LayoutParams attr = window.getAttributes();
            // The window is sized to wrap its content.
            attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
        }

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    private void startRotateAnimation() {
        // Skips when an animation is attached, so the double start on the first show (onCreate
        // inside super.show, then show itself) does not restart the spin.
        if (binding.ivProcess.getAnimation() == null) {
            Animation ra = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate);
            LinearInterpolator interpolator = new LinearInterpolator();
            // Linear timing keeps the rotation speed constant, with no easing at the ends of each
            // cycle.
            ra.setInterpolator(interpolator);
            binding.ivProcess.startAnimation(ra);
        }
    }

    @Override
    public void dismiss() {
        // binding exists only after onCreate, so a dialog that was never shown has no animation
        // to clear.
        if (binding != null) {
            binding.ivProcess.clearAnimation();
        }
        super.dismiss();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogProjectSaveProgressBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        startRotateAnimation();
    }

    @Override
    public void show() {
        super.show();

        // binding only exists once onCreate() has run
        if (binding != null) {
            // On later shows onCreate does not run again and dismiss has cleared the animation, so
            // this call is what restarts it.
            startRotateAnimation();
        }
    }
}
