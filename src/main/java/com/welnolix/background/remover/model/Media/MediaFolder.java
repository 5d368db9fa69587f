/*
 * Groups media items under a folder name, creating the item list lazily on the first addMediaItem
 * call; getters treat a null list as empty and zero-sized.
 */
package com.welnolix.background.remover.model.Media;

import java.util.ArrayList;
import java.util.List;

public class MediaFolder{
    private String folderName;
    private List<MediaItem> mediaItems;

    public MediaFolder() {
    }

    public void addMediaItem(MediaItem mediaItem){
        if (mediaItems == null) {
            mediaItems = new ArrayList<>();
        }
        mediaItems.add(mediaItem);

    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * With no list yet, this returns a fresh empty list on each call, so items added to it are not
     * kept; otherwise it returns the live list.
     */
    public List<MediaItem> getMediaItems() {
        if (mediaItems == null) {
            return new ArrayList<>();
        }
        return mediaItems;
    }

    public int getSize(){
        if (mediaItems == null) {
            return 0;
        }
        return mediaItems.size();
    }


    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public MediaFolder(String folderName, List<MediaItem> mediaItems) {
        this.folderName = folderName;
        this.mediaItems = mediaItems;
    }
}
