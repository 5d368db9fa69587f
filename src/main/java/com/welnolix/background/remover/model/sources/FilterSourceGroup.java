/*
 * Holds one category of filters: a plain name, an optional localized name and its filters.
 * createNoneGroup builds a group with an empty filter list and no localized name. That group is
 * marked only by its categoryName, which is the app's current "none" string.
 */
package com.welnolix.background.remover.model.sources;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.R;
import com.welnolix.background.remover.model.LocalizedCategory;
import com.welnolix.background.remover.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterSourceGroup {
    private String categoryName;
    private LocalizedCategory localizedName;
    private List<FilterSource> filters;

    @JsonIgnore
    public static FilterSourceGroup createNoneGroup(){
        FilterSourceGroup g = new FilterSourceGroup();
        g.filters = new ArrayList<>();
        g.categoryName = App.instance.getString(R.string.template_none);
        return g;
    }

    public List<FilterSource> getFilters() {
        return filters;
    }

    @JsonIgnore
    public boolean isNoneGroup(){
        // Compares against the string resolved now. A none group made before a language change
        // stops matching, and any group whose categoryName equals the string counts as none.
        return App.instance.getString(R.string.template_none).equals(categoryName);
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
