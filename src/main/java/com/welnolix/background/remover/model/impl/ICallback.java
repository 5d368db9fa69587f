/*
 * One-method listener that takes no arguments, the counterpart of Callback.
 */
package com.welnolix.background.remover.model.impl;

public interface ICallback {
	void onCallback();
}
