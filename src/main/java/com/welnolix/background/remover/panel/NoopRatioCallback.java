/*
 * Shared, stateless callback that ignores its argument; RatioPanel passes it to RatioAdapter's
 * constructor and then installs the real handler with setCallback.
 */
package com.welnolix.background.remover.panel;

import com.welnolix.background.remover.model.RatioModel;
import com.welnolix.background.remover.model.impl.Callback;

public final class NoopRatioCallback implements Callback {public static final NoopRatioCallback INSTANCE=new NoopRatioCallback();private NoopRatioCallback(){}
@Override public final void onCallback(Object arg) {
// 空实现，用来占位的
}}
