package app.crash;

import com.welnolix.crash.bean.CrashLog;

import java.util.LinkedList;

// Generic type holder used when parsing the saved crash log list
class CrashLogListType extends com.fasterxml.jackson.core.type.TypeReference<LinkedList<CrashLog>> {
    CrashLogListType(CrashRecorder recorder) {
    }
}
