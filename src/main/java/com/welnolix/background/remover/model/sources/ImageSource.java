package com.welnolix.background.remover.model.sources;

/**
 * Image asset stored under "source/image/".
 */
public class ImageSource extends BaseImageSource {

    public ImageSource(){}

    public ImageSource(String name) {
        super(name);
    }

    @Override
    public String getTypeName() {
        return SourceType.IMAGE;
    }

}
