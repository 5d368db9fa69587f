/*
 * A dialog that shows one crash log's stack trace as selectable text, with a back view that
 * dismisses it; set the log with setCrashLog before calling show.
 */
package com.welnolix.crash.acitivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnolix.background.remover.R;
import com.welnolix.crash.bean.CrashLog;

public class CrashLogDialog extends Dialog {
    private CrashLog crashLog;
    private TextView logText;

    public CrashLogDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public CrashLogDialog setCrashLog(CrashLog crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog onCreate runs once, on the first show, so logText exists before onStart reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crash_log);
        logText = findViewById(R.id.tv_crash_log);
        logText.setTextIsSelectable(true);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The text is filled on every start rather than once in onCreate, so a reused dialog shows
        // the log set most recently; a null log leaves the previous text.
        if (crashLog != null) {
            logText.setText(crashLog.getStackTraceContent());
        }
    }
}
