package com.welnolix.googleanalysis.debug.bean;

import android.text.TextUtils;

/** An event name seen under a version; active events are the tracked ones. */
public class VersionEvent {
    public String event;
    public String version;
    public boolean active;

    /**
     * The no-argument constructor lets the object be rebuilt from stored JSON.
     */
    public VersionEvent() {
    }

    public VersionEvent(String event, String version) {
        this.event = event;
        this.version = version;
    }

    public boolean equalsObj(VersionEvent other) {
        // Compares event and version only; active is ignored, and two null names count as equal.
        return other != null && TextUtils.equals(event, other.event) && TextUtils.equals(version, other.version);
    }
}
