/*
 * Groups the events seen under one version. The String form of addEvent stamps the record's
 * version on the event and skips duplicates. activeEvents switches the record and every event
 * together. getActiveEvents, which Jackson skips when serializing, collects the active ones.
 */
package com.welnolix.googleanalysis.debug.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/** The events seen under one app version. */
public class VersionRecord {
    public String version;
    public boolean active;
    public List<VersionEvent> eventList;

    /** Adds the event under this record's version, once. */
    public void addEvent(String event) {
        VersionEvent versionEvent = new VersionEvent(event, version);
        if (eventList != null) {
            for (VersionEvent e : eventList) {
                if (e.equalsObj(versionEvent)) {
                    return;
                }
            }
        }
        // Reached only when no event with the same name and version exists yet; the VersionEvent
        // overload adds without checking.
        addEvent(versionEvent);
    }

    public void addEvent(VersionEvent event) {
        if (eventList == null) {
            eventList = new ArrayList<>();
        }
        eventList.add(event);
    }

    /** Sets this record and all its events active or not. */
    public void activeEvents(boolean active) {
        this.active = active;
        if (eventList != null) {
            for (VersionEvent e : eventList) {
                e.active = active;
            }
        }
    }

    @JsonIgnore
    public List<VersionEvent> getActiveEvents() {
        // Returns a new list, empty when there are no events, so callers can change it without
        // touching eventList.
        List<VersionEvent> result = new ArrayList<>();
        if (eventList != null) {
            for (VersionEvent e : eventList) {
                if (e.active) {
                    result.add(e);
                }
            }
        }
        return result;
    }
}
