package com.welnolix.googleanalysis.debug.bean;

/** One recorded analytics event. */
public class EventRecord {
    public String event;
    public String version;
    /**
     * An unset recordTime reads as 0.
     */
    public long recordTime;
}
