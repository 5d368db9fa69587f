/*
 * Jackson type token for reading a JSON array into a list of background resource groups; the
 * SourceManager argument is not stored.
 */
package com.welnolix.background.remover.service;

import com.fasterxml.jackson.core.type.TypeReference;

import com.welnolix.background.remover.model.sources.BgResSourceGroup;

import java.util.List;

class BgGroupsTypeRef extends TypeReference<List<BgResSourceGroup>> {
    BgGroupsTypeRef(SourceManager sourceManager) {
    }
}
