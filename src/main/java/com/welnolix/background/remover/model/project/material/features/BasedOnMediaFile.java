/*
 * Contract for items whose content comes from a MediaInfo that can be read and replaced.
 */
package com.welnolix.background.remover.model.project.material.features;

import com.welnolix.background.remover.model.project.material.params.MediaInfo;

public interface BasedOnMediaFile {
    MediaInfo getMediaInfo();
    void setMediaInfo(MediaInfo mediaInfo);
}
