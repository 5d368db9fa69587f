/*
 * Revalidates the resize dialog whenever the height field changes; only onTextChanged does any
 * work.
 */
package com.welnolix.background.remover.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class HeightInputWatcher implements TextWatcher {
    final ResizeDialog dialog;

    HeightInputWatcher(ResizeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // By the time onTextChanged runs the field already holds the edited text, so
        // validateInputs reads the new value from the field itself.
        ResizeDialog.validateInputs(dialog);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
