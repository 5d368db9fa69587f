/*
 * Stateless shared callback that casts whatever it receives to Config and forwards it to
 * SourceManager.onConfigLoaded; a non-Config argument throws ClassCastException, while null passes
 * through.
 */
package com.welnolix.background.remover.service;

import com.welnolix.background.remover.model.Config;
import com.welnolix.background.remover.model.impl.Callback;

public final class ConfigCallback implements Callback {
    public static final ConfigCallback INSTANCE = new ConfigCallback();
    private ConfigCallback() { }

    @Override
    public final void onCallback(Object config) {
        SourceManager.onConfigLoaded((Config) config);
    }
}
