/*
 * Six text fields of a log entry, four with getters; toString joins them into one printed line.
 */
package kd.bos.log.api;

/**
 * Stand-in for the host platform: one entry of the operation log.
 */
public class AppLogInfo {
    private String appId;
    private String entity;
    private String billNo;
    private String opName;
    private String opDescription;
    private String result;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public void setOpDescription(String opDescription) {
        this.opDescription = opDescription;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return appId + " " + entity + " " + billNo + " " + opName + " " + result + ": " + opDescription;
    }
}
