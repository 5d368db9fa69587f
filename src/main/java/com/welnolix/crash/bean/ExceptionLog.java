/*
 * Holds an exception's class name, message and stack frames, with a no-argument constructor and
 * public fields for Jackson. equalsObj tests two records for equal content, and
 * getStackTraceContent turns one record into display text.
 */
package com.welnolix.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExceptionLog {

    public String exceptionClass;
    public String message;
    public StackTraceElement[] stackTracks;

    public ExceptionLog() {
    }

    public ExceptionLog(final String exceptionClass, final String message, final StackTraceElement[] stackTracks) {
        this.exceptionClass = exceptionClass;
        this.message = message;
        this.stackTracks = stackTracks;
    }

    /**
     * otherLog must not be null. Each string field matches when both sides are null or both are
     * equal. Frames must match in length and element by element, so two null arrays are equal but
     * a null array against an empty one is not.
     */
    @JsonIgnore
    public boolean equalsObj(final ExceptionLog otherLog) {
        if (this.exceptionClass == null && otherLog.exceptionClass != null) {
            return false;
        }
        if (this.exceptionClass != null && !this.exceptionClass.equals(otherLog.exceptionClass)) {
            return false;
        }
        if (this.message == null && otherLog.message != null) {
            return false;
        }
        if (this.message != null && !this.message.equals(otherLog.message)) {
            return false;
        }
        if (this.stackTracks == null && otherLog.stackTracks != null) {
            return false;
        }
        // The check above has already returned when only this array is null. A null here therefore
        // gives true only when both arrays are null.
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
     * The message comes first, then a blank line, then one "\tat" line per frame. Java string
     * concatenation writes a null message as "null". A null frames array gives "" even when a
     * message is set.
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (this.stackTracks == null) {
            return "";
        }

        String stackTrackContent = this.message + "\n\n";

        for (final StackTraceElement stackTraceElement : this.stackTracks) {
            stackTrackContent += "\tat " + stackTraceElement + "\n";
        }
        return stackTrackContent;
    }
}
