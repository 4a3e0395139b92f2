/*
 * Before the transaction, each submitted bill whose billstatus is "C", in any letter case, gets
 * status "1". Any exception in the loop is only logged with its message, so the operation goes on
 * and is not cancelled.
 */
package kd.taxc.tctrc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 风险异常事件处置审核提交 操作
 */
public class RiskHandleAuditOp extends AbstractOperationServicePlugIn {
    private static final Log LOGGER = LogFactory.getLog(RiskHandleAuditOp.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        try {
            for (DynamicObject dataEntity : e.getDataEntities()) {
                //判断单据状态
                String billstatus = dataEntity.getString("billstatus");
                if ("C".equalsIgnoreCase(billstatus)) {
                    dataEntity.set("status", "1");
                }
            }
        } catch (Exception ex) {
            LOGGER.error("=========kd.taxc.tctrc.opplugin.RiskHandleAuditOp.beforeExecuteOperationTransaction====error:{}", ex.getMessage(), ex);
        }
    }

}
