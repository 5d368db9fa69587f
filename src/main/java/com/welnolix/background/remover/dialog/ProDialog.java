/*
 * Promotion dialog with a close button and a download button that opens the store page while
 * leaving the dialog open.
 */
package com.welnolix.background.remover.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.binding.DialogGuideMountBinding;
import com.welnolix.background.remover.util.AppUtils;

public class ProDialog extends BaseDialog {

    private DialogGuideMountBinding binding;

    public ProDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DialogGuideMountBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());

        binding.btnClose.setOnClickListener(v -> dismiss());
        binding.btnDownload.setOnClickListener(v -> AppUtils.openStorePage(getContext(), true));
        // Runs after layout so getWidth is measured. The height keeps a 360:50 ratio to the width,
        // so 720 px wide gives 100 px, and the button is shown only once it is sized.
        binding.btnDownload.post(() -> {
            ViewGroup.LayoutParams layoutParams = binding.btnDownload.getLayoutParams();
            layoutParams.height = (int) (binding.btnDownload.getWidth() * 1f / 360 * 50);
            binding.btnDownload.setLayoutParams(layoutParams);
            binding.btnDownload.setVisibility(View.VISIBLE);
        });
    }
}
