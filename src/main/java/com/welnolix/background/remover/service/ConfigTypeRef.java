/*
 * Jackson type token for reading a single Config object; the SourceManager argument is not stored.
 */
package com.welnolix.background.remover.service;

import com.fasterxml.jackson.core.type.TypeReference;

import com.welnolix.background.remover.model.Config;

class ConfigTypeRef extends TypeReference<Config> {
    ConfigTypeRef(SourceManager sourceManager) {
    }
}
