/*
 * Applies a workflow step to risk handling list bills. The static map gives the billstatus each
 * operation key leads to, and operateCondition decides for each bill whether the step is allowed.
 * submit loads the bills, changes the allowed ones and saves them together. Audit is allowed only
 * while no process definition is bound to tctrc_handle_list, so submit looks that up once and uses
 * it for every bill.
 */
package kd.taxc.tctrc.common.util.biz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;
import kd.taxc.tctrc.common.enums.DealStatusEnum;
import kd.taxc.tctrc.common.enums.RiskHandleBillStatusEnum;

/**
 * 风险处置清单工作流：提交/撤销/审核/反审核
 */
public class RiskHandleWorkflowUtils {
    private static final String SUBMIT = "submit";
    private static final String UNSUBMIT = "unsubmit";
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";
    private static final String RISK_HANDLE_LIST = "tctrc_handle_list";
    //各操作完成后的单据状态
    private static final Map<String, String> TARGET_BILL_STATUS = new HashMap<>(4);

    static {
        // submit leads to B and audit to C, while unsubmit and unaudit both return a bill to
        // temporary A.
        TARGET_BILL_STATUS.put(SUBMIT, RiskHandleBillStatusEnum.SUBMIT.getCode());
        TARGET_BILL_STATUS.put(UNSUBMIT, RiskHandleBillStatusEnum.TEMP.getCode());
        TARGET_BILL_STATUS.put(AUDIT, RiskHandleBillStatusEnum.AUDIT.getCode());
        TARGET_BILL_STATUS.put(UNAUDIT, RiskHandleBillStatusEnum.TEMP.getCode());
    }

    /**
     * 查询风险处置清单绑定的流程定义，没有绑定时为null
     */
    public static DynamicObject queryWorkflowProcessdefinition() {
        // Any definition whose entitynumber is tctrc_handle_list counts as bound. The tests save
        // such a row to make audit refuse.
        QFilter qfilter = new QFilter("entitynumber", "=", RISK_HANDLE_LIST);
        return BusinessDataServiceHelper.loadSingle("wf_processdefinition", "id,entitynumber", new QFilter[]{qfilter});
    }

    /**
     * 单据状态和处置状态是否允许当前操作：暂存且不是待处理、处理中的可以提交；已提交的可以撤销，
     * 没有绑定流程时可以审核；已审核的可以反审核
     */
    public static boolean operateCondition(String billstatus, String handlestatus, String operationKey, DynamicObject processdefinition) {
        if (SUBMIT.equals(operationKey)) {
            // Submit needs temporary A and a handling status that is neither 0 nor 2. A null
            // status passes, as for bill 3001 in the tests, and status 0 is refused.
            return RiskHandleBillStatusEnum.TEMP.getCode().equals(billstatus) && !DealStatusEnum.TO_DO.getCode().equals(handlestatus)
                    && !DealStatusEnum.CHANING.getCode().equals(handlestatus);
        } else if (UNSUBMIT.equals(operationKey)) {
            return RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus);
        } else if (AUDIT.equals(operationKey)) {
            // Even a submitted bill cannot be audited here once a process definition exists.
            return RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus) && processdefinition == null;
        } else if (UNAUDIT.equals(operationKey)) {
            return RiskHandleBillStatusEnum.AUDIT.getCode().equals(billstatus);
        }
        // Any other key, null included, is never allowed.
        return false;
    }

    /**
     * Moves the bills that meet operateCondition to the operation's billstatus and saves them
     * through the save operation, so that its plug-ins run. The ids of the other bills go into
     * errorIds.
     */
    public static ValidDataResultVo submit(List<Object> keys, String operationKey, String entityName, List<Long> errorIds) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(keys.toArray(), EntityMetadataCache.getDataEntityType(entityName));
        DynamicObject processdefinition = queryWorkflowProcessdefinition();
        List<DynamicObject> changedBills = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            if (operateCondition(bill.getString("billstatus"), bill.getString("status"), operationKey, processdefinition)) {
                // Only the in-memory bill changes here, and only until the save below. A refused
                // bill keeps the status it was loaded with.
                bill.set("billstatus", TARGET_BILL_STATUS.get(operationKey));
                changedBills.add(bill);
            } else {
                errorIds.add(bill.getLong("id"));
            }
        }
        if (!changedBills.isEmpty()) {
            // All changed bills go into one save. If it fails, that result is returned as data
            // before errorIds is checked, so the message is the save's own.
            OperationResult result = OperationServiceHelper.executeOperate("save", entityName, changedBills.toArray(new DynamicObject[0]), OperateOption.create());
            if (!result.isSuccess()) {
                return new ValidDataResultVo(false, result.getMessage(), result);
            }
        }
        // Checked after the save, so allowed bills stay saved even when others were refused.
        // errorIds is the caller's list and is never cleared, so ids it held before the call also
        // make this fail. Example: with 3001 allowed and 3002 refused, 3001 is saved and 3002 is
        // reported.
        if (!errorIds.isEmpty()) {
            String msg = ResManager.loadKDString("部分单据的状态不允许当前操作。", "RiskHandleWorkflowUtils_0", "taxc-tctrc-common");
            return new ValidDataResultVo(false, msg, null);
        }
        // Success carries neither a message nor data.
        return new ValidDataResultVo(true, null, null);
    }
}
