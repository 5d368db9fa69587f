/*
 * Empty interface declaring no methods; implementing it requires no code.
 */
package com.welnolix.feedback.message.listener;

public interface HistoryCallback {
}
