/*
 * Jackson type token for reading one RemoveBgConfig object; the SourceManager argument is not
 * stored.
 */
package com.welnolix.background.remover.service;

import com.fasterxml.jackson.core.type.TypeReference;

import com.welnolix.background.remover.model.RemoveBgConfig;

class RemoveBgConfigTypeRef extends TypeReference<RemoveBgConfig> {
    RemoveBgConfigTypeRef(SourceManager sourceManager) {
    }
}
