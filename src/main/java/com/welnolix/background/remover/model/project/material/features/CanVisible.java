/*
 * Contract for items exposing the VisibleParams that hold their placement.
 */
package com.welnolix.background.remover.model.project.material.features;

import com.welnolix.background.remover.model.project.material.params.VisibleParams;

public interface CanVisible {
    VisibleParams getVisibleParams();
}
