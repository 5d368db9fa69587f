/*
 * Contract for a downloadable item: its local path, tag, network urls and state, all kept out of
 * Jackson serialization.
 */
package com.welnolix.background.remover.download;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface DownloadInfo {
    @JsonIgnore
    String getLocalPath();

    @JsonIgnore
    String getTag();

    @JsonIgnore
    String getNetUrls();

    @JsonIgnore
    DownloadState getDownloadState();

    @JsonIgnore
    boolean updateDownloadState();
}
