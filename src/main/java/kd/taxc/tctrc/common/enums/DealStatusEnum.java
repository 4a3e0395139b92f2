/*
 * Risk handling statuses and the codes compared against a bill's status field.
 */
package kd.taxc.tctrc.common.enums;

/**
 * 风险处置状态
 */
public enum DealStatusEnum {
    //待处理
    TO_DO("0"),
    //处理中
    CHANING("2");

    private final String code;

    DealStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
