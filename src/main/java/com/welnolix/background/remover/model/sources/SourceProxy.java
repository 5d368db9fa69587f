/*
 * Item whose type name is supplied at run time, so it can stand for any folder under source/.
 * Equality comes from the base class and uses name alone, whatever the type.
 */
package com.welnolix.background.remover.model.sources;

public class SourceProxy extends BaseImageSource{
    public String type;

    public SourceProxy() {
    }

    public SourceProxy(String type,String name) {
        super(name);
        this.type = type;
    }

    @Override
    public String getTypeName() {
        return type;
    }
}
