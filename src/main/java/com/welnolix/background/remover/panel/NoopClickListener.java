/*
 * Shared, stateless click listener whose empty onClick lets BasePanel roots consume taps without
 * reacting to them.
 */
package com.welnolix.background.remover.panel;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {public static final NoopClickListener INSTANCE=new NoopClickListener();private NoopClickListener(){}
/**
 * 空的点击监听，设置在面板根视图上用来拦截点击事件
 */
@Override public final void onClick(View v) { }}
