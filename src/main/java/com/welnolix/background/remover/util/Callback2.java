/*
 * Declares a single-method callback that receives one result value of type T.
 */
package com.welnolix.background.remover.util;

@FunctionalInterface
public interface Callback2<T> {
    abstract void onResult(T data);
}
