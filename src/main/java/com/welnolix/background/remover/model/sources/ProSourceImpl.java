package com.welnolix.background.remover.model.sources;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Marks a source that may need unlocking.
 */
public interface ProSourceImpl {
    @JsonIgnore
    boolean isPro();
}
