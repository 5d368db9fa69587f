/*
 * Jackson type token for reading a JSON array into a list of ColorSource; the SourceManager
 * argument is not stored.
 */
package com.welnolix.background.remover.service;

import com.fasterxml.jackson.core.type.TypeReference;

import com.welnolix.background.remover.model.sources.ColorSource;

import java.util.List;

class ColorSourcesTypeRef extends TypeReference<List<ColorSource>> {
    ColorSourcesTypeRef(SourceManager sourceManager) {
    }
}
