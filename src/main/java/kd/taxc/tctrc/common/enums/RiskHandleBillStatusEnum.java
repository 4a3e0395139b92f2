/*
 * Bill status codes of the risk handling list, as stored in billstatus.
 */
package kd.taxc.tctrc.common.enums;

/**
 * 风险处置清单单据状态
 */
public enum RiskHandleBillStatusEnum {
    //暂存
    TEMP("A"),
    //已提交
    SUBMIT("B"),
    //已审核
    AUDIT("C");

    private final String code;

    RiskHandleBillStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
