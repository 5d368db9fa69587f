/*
 * Callback that receives one flag telling whether a submission succeeded.
 */
package com.welnolix.feedback.message.listener;

public interface AskSubmitCallback {

    void onSubmit(boolean isSuccess);

}
