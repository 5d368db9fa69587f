/*
 * Holds an ANR record as an activity name plus its stack frames, which Jackson can fill through
 * the no-argument constructor and public fields. equalsObj compares two records field by field,
 * and getStackTraceContent renders the frames as text, one "\tat" line per frame.
 */
package com.welnolix.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AnrLog {

    public String activity;
    public StackTraceElement[] stackTracks;

    public AnrLog() {
    }

    public AnrLog(final String activity, final StackTraceElement[] stackTracks) {
        this.activity = activity;
        this.stackTracks = stackTracks;
    }

    /**
     * otherLog must not be null, since its fields are read directly. Two null activities count as
     * equal, but a null frames array against a non-null one gives false.
     */
    @JsonIgnore
    public boolean equalsObj(final AnrLog otherLog) {
        if (this.activity == null && otherLog.activity != null) {
            return false;
        }
        if (this.activity != null && !this.activity.equals(otherLog.activity)) {
            return false;
        }
        if (this.stackTracks == null && otherLog.stackTracks != null) {
            return false;
        }
        // A null reaching here means this array is non-null or the other is null, so the identity
        // test is true only when both are null.
        if (this.stackTracks == null || otherLog.stackTracks == null) {
            return this.stackTracks == otherLog.stackTracks;
        }
        if (this.stackTracks.length != otherLog.stackTracks.length) {
            return false;
        }
        for (int i = 0; i < this.stackTracks.length; i++) {
            if (!this.stackTracks[i].equals(otherLog.stackTracks[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Jackson leaves this getter out of JSON. With frames A and B the result is "\tat A\n\tat
     * B\n", and an empty array gives "".
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (this.stackTracks == null) {
            return "";
        }
        String stackTrackContent = "";
        for (final StackTraceElement stackTraceElement : stackTracks) {
            stackTrackContent += "\tat " + stackTraceElement + "\n";
        }
        return stackTrackContent;
    }
}
