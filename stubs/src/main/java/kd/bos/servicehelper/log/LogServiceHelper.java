package kd.bos.servicehelper.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.log.api.AppLogInfo;

/**
 * Stand-in for the host platform: the operation log, kept in order in memory and printed.
 */
public class LogServiceHelper {
    private static final List<AppLogInfo> LOGS = Collections.synchronizedList(new ArrayList<>());

    public static void addBatchLog(List<AppLogInfo> logs) {
        for (AppLogInfo log : logs) {
            System.out.println("operation log: " + log);
            LOGS.add(log);
        }
    }

    public static List<AppLogInfo> getLogs() {
        return LOGS;
    }
}
