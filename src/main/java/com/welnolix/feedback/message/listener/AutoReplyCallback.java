/*
 * Empty interface with no methods, so implementers have nothing to supply.
 */
package com.welnolix.feedback.message.listener;

public interface AutoReplyCallback {
}
