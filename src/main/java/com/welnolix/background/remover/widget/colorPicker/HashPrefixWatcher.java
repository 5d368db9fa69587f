/*
 * Keeps the hex dialog's field starting with '#': text without it is rewritten with the prefix,
 * and the cursor is placed right after it.
 */
package com.welnolix.background.remover.widget.colorPicker;

import android.text.Editable;
import android.text.TextWatcher;

class HashPrefixWatcher implements TextWatcher {
    final ColorPickerDialog dialog;

    HashPrefixWatcher(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String hexStr = dialog.binding.etCode.getText().toString();
        if (!hexStr.startsWith("#")) {
            // setText runs this method again, but the new text starts with '#', so it stops there.
            dialog.binding.etCode.setText("#" + hexStr);
            dialog.binding.etCode.setSelection(1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
