/*
 * Base for panel operations; each one reports that it needs a pro-feature check.
 */
package com.welnolix.background.remover.model.op.panel;

import com.welnolix.background.remover.model.op.OpBase;

public abstract class BasePanelOp extends OpBase {

    @Override
    public boolean needCheckProFeatures() {
        return true;
    }
}
