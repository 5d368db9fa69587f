/*
 * Filter item under source/filter/ whose main image uses .jpg, so its path is
 * source/filter/image/<name>.jpg while its thumbnail stays .webp.
 */
package com.welnolix.background.remover.model.sources;

public class FilterSource extends BaseImageSource {
    public static final String RESOURCE_FILTER_EXTENSION_NAME = ".jpg";

    public FilterSource() {
        // The base field initializer sets .webp before this body runs, so both constructors must
        // overwrite it here.
        finalResExtensionName = RESOURCE_FILTER_EXTENSION_NAME;
    }

    public FilterSource(String name) {
        super(name);
        finalResExtensionName = RESOURCE_FILTER_EXTENSION_NAME;
    }

    @Override
    public String getTypeName() {
        return SourceType.FILTER;
    }

}
