/*
 * Holds one category of background resources: its plain category name, an optional localized name
 * and its list of items. getLcName passes both names to AppUtils.localizedOrDefault to get the
 * name shown for the category.
 */
package com.welnolix.background.remover.model.sources;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.model.LocalizedCategory;
import com.welnolix.background.remover.util.AppUtils;

import java.util.List;

public class BgResSourceGroup {
    private String categoryName;
    private LocalizedCategory localizedName;
    private List<BgResSource> bgs;

    public List<BgResSource> getBgs() {
        return bgs;
    }

    public String getCategoryName() {
        return categoryName;
    }
    @JsonIgnore
    public String getLcName(){
        return AppUtils.localizedOrDefault(localizedName,categoryName);
    }

    public LocalizedCategory getLocalizedName() {
        return localizedName;
    }
}
