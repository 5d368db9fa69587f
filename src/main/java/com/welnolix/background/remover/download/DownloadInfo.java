package com.welnolix.background.remover.download;

import c.d.a.a.o;

/**
 * Describes a downloadable resource by local path, tag and url.
 */
public interface DownloadInfo {
    @o
    String getLocalPath();

    @o
    String getTag();

    @o
    String getNetUrls();

    @o
    DownloadState getDownloadState();

    @o
    boolean updateDownloadState();
}
