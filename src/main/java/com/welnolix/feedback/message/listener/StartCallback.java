/*
 * Interface declaring no methods; implementers supply nothing at all.
 */
package com.welnolix.feedback.message.listener;

public interface StartCallback {
}
