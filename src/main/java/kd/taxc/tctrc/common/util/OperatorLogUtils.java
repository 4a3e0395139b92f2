/*
 * Builds application log entries from plain fields and passes a batch of them to LogServiceHelper
 * in one call. Callers build every entry first, then add the list.
 */
package kd.taxc.tctrc.common.util;

import java.util.List;

import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 操作日志工具
 */
public class OperatorLogUtils {
    /**
     * 构建一条操作日志
     */
    public static AppLogInfo buildAppLogInfo(String appId, String entity, String billNo, String opName, String opDescription, String result) {
        AppLogInfo appLogInfo = new AppLogInfo();
        appLogInfo.setAppId(appId);
        appLogInfo.setEntity(entity);
        appLogInfo.setBillNo(billNo);
        appLogInfo.setOpName(opName);
        appLogInfo.setOpDescription(opDescription);
        // Stored as given; in the tests a step that passes logs "1" and a refused one logs "0".
        appLogInfo.setResult(result);
        return appLogInfo;
    }

    /**
     * 批量记录操作日志
     */
    public static void addBatchOperateLog(List<AppLogInfo> appLogInfoList) {
        LogServiceHelper.addBatchLog(appLogInfoList);
    }
}
