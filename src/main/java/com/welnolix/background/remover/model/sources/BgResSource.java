/*
 * Background resource item whose type name "res" puts its image at source/res/image/<name>.webp.
 */
package com.welnolix.background.remover.model.sources;

public class BgResSource extends BaseImageSource {

    public BgResSource(){}

    public BgResSource(String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return BaseImageSource.SourceType.RES;
    }

}
