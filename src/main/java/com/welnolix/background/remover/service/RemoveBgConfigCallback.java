/*
 * Stateless shared callback that casts what it receives to RemoveBgConfig and forwards it to
 * SourceManager.onRemoveBgConfigLoaded; any other type throws ClassCastException, while null
 * passes through.
 */
package com.welnolix.background.remover.service;

import com.welnolix.background.remover.model.RemoveBgConfig;
import com.welnolix.background.remover.model.impl.Callback;

public final class RemoveBgConfigCallback implements Callback {
    public static final RemoveBgConfigCallback INSTANCE = new RemoveBgConfigCallback();
    private RemoveBgConfigCallback() { }

    @Override
    public final void onCallback(Object removeBgConfig) {
        SourceManager.onRemoveBgConfigLoaded((RemoveBgConfig) removeBgConfig);
    }
}
