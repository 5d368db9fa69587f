/*
 * Generic one-method listener that receives a single value of type T.
 */
package com.welnolix.background.remover.model.impl;

public interface Callback<T> {
	void onCallback(T resourceBean);
}
