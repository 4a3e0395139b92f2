/*
 * Checks a batch of risk result bills before submit, unsubmit, audit or unaudit, and records one
 * operation log entry per bill. Each bill is reloaded by id, and
 * RiskHandleWorkflowUtils.operateCondition decides from its bill status, handle status, the
 * operation key and the bound workflow definition whether the operation may proceed. Rejected
 * bills get a status-specific message in a map keyed by id. For submit, unsubmit and audit, bills
 * already included in a summary approval bill then have that message set or replaced. Logs are
 * written in one batch, and finally each bill found in the map receives a validation error.
 */
package kd.taxc.tctrc.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.business.tctb.hzsp.HzspBillBusiness;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;
import kd.taxc.tctrc.common.enums.DealStatusEnum;
import kd.taxc.tctrc.common.enums.OperateCodeEnum;
import kd.taxc.tctrc.common.enums.RiskHandleBillStatusEnum;
import kd.taxc.tctrc.common.util.OperatorLogUtils;
import kd.taxc.tctrc.common.util.biz.RiskHandleWorkflowUtils;

/**
 * 风险结果列表提交/撤销/审核/反审核工作流校验
 */
public class RiskHandleListWorkflowValidator extends AbstractValidator {

    /**
     * Operation keys compared with getOperateKey(); each one selects which status branches and
     * which summary approval check apply.
     */
    private static final String SUBMIT = "submit";
    private static final String UNSUBMIT = "unsubmit";
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";

    /**
     * 校验单据状态是否允许当前操作，并记录操作日志；
     * 已生成汇总审批单的单据不能撤销、审核或提交
     */
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // An empty batch returns before any query, log or error is produced.
        if (ObjectUtils.isEmpty(dataEntities)) {
            return;
        }

        // The entity type is taken from the first entity only, so the whole batch is treated as
        // one bill type, used both for loading and as the log entity key.
        String billEntity = dataEntities[0].getDataEntity().getDataEntityType().getName();
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billEntity);
        List<Object> pklist = new ArrayList<>(12);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            pklist.add(dataEntity.getDataEntity().get("id"));
        }
        String operationKey = this.getOperateKey();
        // Statuses are read from the reloaded bills, not from the entities handed to the
        // validator.
        DynamicObject[] loadResult = BusinessDataServiceHelper.load(pklist.toArray(), mainEntityType);
        // Bill id string to an error map holding "errorMsg"; a later put for the same id replaces
        // the earlier message.
        Map<String, Map<String, Object>> dataMap = new HashMap<>(16);
        // 查询流程绑定信息
        DynamicObject processdefinition = RiskHandleWorkflowUtils.queryWorkflowProcessdefinition();
        List<AppLogInfo> appLogInfoList = new ArrayList<>(loadResult.length);
        String msg = "";
        HzspBillBusiness hzspBillBusiness = new HzspBillBusiness();
        if (EmptyCheckUtils.isNotEmpty(loadResult)) {
            for (DynamicObject obj : loadResult) {
                String billstatus = obj.getString("billstatus");
                String handlestatus = obj.getString("status");
                // Requires the risk reference to be set; its number identifies the bill in
                // messages and logs.
                String riskNumber = obj.getDynamicObject("risk").getString("number");
                // When allowed, only a success log entry is added and nothing goes into dataMap,
                // so the bill gets no error from this loop.
                if (RiskHandleWorkflowUtils.operateCondition(billstatus, handlestatus, operationKey, processdefinition)) {
                    msg = String.format(ResManager.loadKDString("风险编码为%1$s的风险结果%2$s成功。", "RiskHandleListWorkflowValidator_7", "taxc-tctrc-opplugin", new Object[0]), riskNumber, OperateCodeEnum.getByCode(operationKey));
                    appLogInfoList.add(OperatorLogUtils.buildAppLogInfo("tctrc", billEntity, riskNumber, OperateCodeEnum.getByCode(operationKey), msg, "1"));
                } else {
                    // Branches are tested in order and the first match sets msg; e.g. submit on a
                    // temp bill whose handle status is to-do or changing gives the "pending data
                    // cannot be submitted" message.
                    if (RiskHandleBillStatusEnum.TEMP.getCode().equals(billstatus) && (DealStatusEnum.TO_DO.getCode().equals(handlestatus) || DealStatusEnum.CHANING.getCode().equals(handlestatus)) && StringUtils.equals(SUBMIT, operationKey)) {
                        msg = ResManager.loadKDString("待处理的数据不能提交。", "RiskHandleListWorkflowValidator_5", "taxc-tctrc-opplugin", new Object[0]);
                    } else if ((RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus) || RiskHandleBillStatusEnum.AUDIT.getCode().equals(billstatus)) && StringUtils.equals(SUBMIT, operationKey)) {
                        msg = ResManager.loadKDString("只有暂存的数据才允许提交。", "RiskHandleListWorkflowValidator_1", "taxc-tctrc-opplugin", new Object[0]);
                    } else if (StringUtils.equals(UNAUDIT, operationKey) && (RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus) || RiskHandleBillStatusEnum.TEMP.getCode().equals(billstatus))) {
                        msg = ResManager.loadKDString("请先提交审核。", "RiskHandleListWorkflowValidator_2", "taxc-tctrc-opplugin", new Object[0]);
                    } else if (StringUtils.equals(AUDIT, operationKey) && (RiskHandleBillStatusEnum.TEMP.getCode().equals(billstatus) || RiskHandleBillStatusEnum.AUDIT.getCode().equals(billstatus))) {
                        msg = ResManager.loadKDString("单据状态必须为已提交才能审核。", "RiskHandleListWorkflowValidator_3", "taxc-tctrc-opplugin", new Object[0]);
                    } else if (StringUtils.equals(UNSUBMIT, operationKey) && !RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus)) {
                        msg = ResManager.loadKDString("单据状态必须为已提交才能撤销。", "RiskHandleListWorkflowValidator_4", "taxc-tctrc-opplugin", new Object[0]);
                    } else if (StringUtils.equals(AUDIT, operationKey) && RiskHandleBillStatusEnum.SUBMIT.getCode().equals(billstatus) && EmptyCheckUtils.isNotEmpty(processdefinition)) {
                        msg = ResManager.loadKDString("单据已在流程中流转，不能审核。", "RiskHandleListWorkflowValidator_6", "taxc-tctrc-opplugin", new Object[0]);
                    }
                    Map<String, Object> errorInfoMap = new HashMap<>(2);
                    errorInfoMap.put("errorMsg", msg);
                    dataMap.put(obj.getString("id"), errorInfoMap);

                    // Failure log entries pass "0" where success entries pass "1", with the same
                    // risk number and operation name.
                    String opDescription = String.format(ResManager.loadKDString("风险编码为%1$s的风险结果%2$s失败。", "RiskHandleListWorkflowValidator_8", "taxc-tctrc-opplugin", new Object[0]), riskNumber, OperateCodeEnum.getByCode(operationKey));
                    appLogInfoList.add(OperatorLogUtils.buildAppLogInfo("tctrc", billEntity, riskNumber, OperateCodeEnum.getByCode(operationKey), opDescription, "0"));
                }
            }

            // Example: auditing bill 1001 when hzspMap maps 1001 to true stores the summary
            // approval message for 1001, even if the status check above passed.
            if (UNSUBMIT.equals(operationKey) || AUDIT.equals(operationKey)) {
                Object[] rows = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).toArray();
                // One query covers all bill ids, using the summary approval bill key resolved from
                // the "tctrc_handle_list" business key.
                Map<Long, Boolean> hzspMap = hzspBillBusiness.queryBillIsCreateHzspBillByBillIdAndBillKey(rows, hzspBillBusiness.queryHzspBilKeylByBizKey("tctrc_handle_list"));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    // getBillPkId returns Object, so it goes through String to match the Long keys
                    // of hzspMap.
                    Long billPkId = Long.parseLong(String.valueOf(dataEntity.getBillPkId()));
                    // containsKey is checked first so a missing id is not unboxed from null.
                    if (hzspMap.containsKey(billPkId) && hzspMap.get(billPkId)) {
                        String errorMsg = ResManager.loadKDString("已生成汇总审批单，请在汇总审批单进行操作。", "RiskHandleListWorkflowValidator_9", "taxc-tctrc-opplugin", new Object[0]);
                        Map<String, Object> errorInfoMap = new HashMap<>(2);
                        errorInfoMap.put("errorMsg", errorMsg);
                        dataMap.put(String.valueOf(billPkId), errorInfoMap);
                    }
                }
            }

            // Same lookup as above, but the message tells the user that submitting is unnecessary.
            if (SUBMIT.equals(operationKey)) {
                Object[] rows = Arrays.stream(dataEntities).map(ExtendedDataEntity::getBillPkId).toArray();
                Map<Long, Boolean> hzspMap = hzspBillBusiness.queryBillIsCreateHzspBillByBillIdAndBillKey(rows, hzspBillBusiness.queryHzspBilKeylByBizKey("tctrc_handle_list"));
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    Long billPkId = Long.parseLong(String.valueOf(dataEntity.getBillPkId()));
                    if (hzspMap.containsKey(billPkId) && hzspMap.get(billPkId)) {
                        String errorMsg = ResManager.loadKDString("已在汇总审批单中无需提交。", "RiskHandleListWorkflowValidator_10", "taxc-tctrc-opplugin", new Object[0]);
                        Map<String, Object> errorInfoMap = new HashMap<>(2);
                        errorInfoMap.put("errorMsg", errorMsg);
                        dataMap.put(String.valueOf(billPkId), errorInfoMap);
                    }
                }
            }
        }

        // Logs are written before errors are attached, so failed and passed bills are both
        // recorded.
        OperatorLogUtils.addBatchOperateLog(appLogInfoList);
        Arrays.stream(dataEntities).forEach(dataEntity -> {
            // Matched against dataMap by id string; entities without an entry pass validation.
            String id = dataEntity.getDataEntity().getString("id");
            if (dataMap.containsKey(id)) {
                // Every map built in this method holds only "errorMsg", so these entries reach
                // addErrorMessage.
                if (ErrorLevel.FatalError.equals(dataMap.get(id).get("errorLevel"))) {
                    this.addFatalErrorMessage(dataEntity, dataMap.get(id).get("errorMsg").toString());
                } else {
                    this.addErrorMessage(dataEntity, dataMap.get(id).get("errorMsg").toString());
                }
            }
        });
    }
}
