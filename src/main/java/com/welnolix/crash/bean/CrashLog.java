/*
 * Wraps either an exception record or an ANR record with a crash count, last crash time and
 * resolved flag, and type chooses which record getStackTraceContent reads.
 */
package com.welnolix.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CrashLog {

    public static final int CRASH = 0;
    public static final int ANR = 1;

    public int type; //类型
    public ExceptionLog exception; //崩溃信息
    public AnrLog anr; //ANR 信息
    public long lastCrashTime;  //最后一次崩溃时间
    public int crashCount;  //崩溃次数
    public boolean resolved;  //是否已修复

    /**
     * Returns "" when type is neither CRASH nor ANR, or when the matching record is null.
     */
    @JsonIgnore
    public String getStackTraceContent() {
        if (this.type == CRASH && this.exception != null) {
            return this.exception.getStackTraceContent();
        }
        if (this.type == ANR && this.anr != null) {
            return this.anr.getStackTraceContent();
        }
        return "";
    }
}
