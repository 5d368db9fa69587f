/*
 * Searches events by the typed keyword and shows the matches in the version list.
 */
package com.welnolix.googleanalysis.debug.activity;

import android.view.View;

import java.util.List;

import app.analytics.debug.RecordManager;
import app.analytics.debug.ResultCallback;

class SearchClickListener implements View.OnClickListener {

    final EventSelectActivity activity;

    SearchClickListener(EventSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is passed as typed, including empty; the result is cast to a list and applied
        // on the UI thread by SearchResultRunnable.
        String content = activity.keywordInput.getText().toString();

        RecordManager.getInstance().filterEventsByName(content, new ResultCallback() {
            @Override
            public void onResult(Object value) {
                List events = (List) value;
                activity.runOnUiThread(new SearchResultRunnable(SearchClickListener.this, events));
            }
        });
    }
}
