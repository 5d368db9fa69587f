/*
 * Runnable posted to the UI thread that shows the network error toast. It creates the toast only
 * on first use and stores it on the activity, so later errors reuse one instance.
 */
package com.welnolix.feedback;

import android.widget.Toast;

import com.welnolix.background.remover.R;

class NetworkErrorToast implements Runnable {
    final FeedbackActivity activity;

    NetworkErrorToast(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.networkToast == null) {
            activity.networkToast =
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.network_error),
                            Toast.LENGTH_SHORT);
        }
        activity.networkToast.show();
    }
}
