/*
 * A single processing-state code, read through getCode.
 */
package kd.taxc.tctrc.common.enums;

/**
 * 处理状态
 */
public enum ProcessStateEnum {
    //未处理
    PROCESS_1("1");

    private final String code;

    ProcessStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
