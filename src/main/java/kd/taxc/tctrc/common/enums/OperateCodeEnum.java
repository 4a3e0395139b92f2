/*
 * Maps the four workflow operation keys to their display names, which ResManager loads once when
 * the enum initialises. getByCode finds a name by a linear scan over the values.
 */
package kd.taxc.tctrc.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 工作流操作编码及名称
 */
public enum OperateCodeEnum {
    SUBMIT("submit", ResManager.loadKDString("提交", "OperateCodeEnum_0", "taxc-tctrc-common")),
    UNSUBMIT("unsubmit", ResManager.loadKDString("撤销", "OperateCodeEnum_1", "taxc-tctrc-common")),
    AUDIT("audit", ResManager.loadKDString("审核", "OperateCodeEnum_2", "taxc-tctrc-common")),
    UNAUDIT("unaudit", ResManager.loadKDString("反审核", "OperateCodeEnum_3", "taxc-tctrc-common"));

    private final String code;
    private final String name;

    OperateCodeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据操作编码取操作名称，没有对应的编码时为null
     */
    public static String getByCode(String code) {
        for (OperateCodeEnum value : values()) {
            // value.code is never null, so a null or unknown code finds no match and gives null
            // instead of throwing.
            if (value.code.equals(code)) {
                return value.name;
            }
        }
        return null;
    }
}
