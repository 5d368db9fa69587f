/*
 * A panel listener built from an eraser activity; it adds nothing to the base listener.
 */
package com.welnolix.background.remover.activity;

import com.welnolix.background.remover.panel.BasePanel;

class EraserCallback extends BasePanel.PanelListenerBase {
    EraserCallback(final EraserActivity activity) {
    }
}
