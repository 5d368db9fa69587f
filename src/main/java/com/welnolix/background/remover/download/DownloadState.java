/*
 * Outcome of a download tracked per url: SUCCESS, FAIL, or ING while it is in progress.
 */
package com.welnolix.background.remover.download;

public enum DownloadState {
    SUCCESS,
    FAIL,
    ING;


    public DownloadState state;

}
