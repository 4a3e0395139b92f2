/*
 * Runs the workflow operations submit, unsubmit, audit and unaudit for risk handle lists, with a
 * RiskHandleListWorkflowValidator added to check the bills. Before the transaction, bills in
 * billstatus "C" get status "1", and for unaudit the linked bills are updated through
 * HzspBillBusiness. After the transaction, the selected keys go to RiskHandleWorkflowUtils.submit.
 * Its outcome sets the success flag, the success and error ids and the message of operationResult.
 */
package kd.taxc.tctrc.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.tctb.hzsp.HzspBillBusiness;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;
import kd.taxc.tctrc.common.util.biz.RiskHandleWorkflowUtils;

/**
 * 风险异常事件处置清单提交 操作
 */
public class RiskHandleListSubmitOp extends AbstractOperationServicePlugIn {
    //工作流提交
    private static final String SUBMIT = "submit";
    //工作流撤销
    private static final String UNSUBMIT = "unsubmit";
    private static final String AUDIT = "audit";
    private static final String UNAUDIT = "unaudit";
    private static final Log LOGGER = LogFactory.getLog(RiskHandleListSubmitOp.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new RiskHandleListWorkflowValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        try {
            for (DynamicObject dataEntity : e.getDataEntities()) {
                //判断单据状态
                String billstatus = dataEntity.getString("billstatus");
                // billstatus "C" in any letter case sets status "1"; an exception in this loop is
                // logged and the operation goes on.
                if ("C".equalsIgnoreCase(billstatus)) {
                    dataEntity.set("status", "1");
                }
            }
        } catch (Exception ex) {
            LOGGER.error("========kd.taxc.tctrc.opplugin.RiskHandleListSubmitOp.beforeExecuteOperationTransaction===error:{}", ex.getMessage(), ex);
        }

        String operationKey = e.getOperationKey();
        // Only unaudit updates the related bills of entity tctrc_handle_list before the
        // transaction, passing the ids as strings together with the operation key; a failure is
        // logged and does not cancel the operation.
        if (UNAUDIT.equals(operationKey)){
            try {
                HzspBillBusiness hzspBillBusiness = new HzspBillBusiness();
                String[] idArray = Arrays.stream(e.getDataEntities()).map(m -> m.getString("id")).toArray(String[]::new);
                hzspBillBusiness.updateHzspBillByBiz("tctrc_handle_list", idArray, operationKey);
            } catch (Exception e1) {
                LOGGER.error("DeclarePayHelper.triggerChangeStatusEvent error." + e1.getMessage(), e1);
            }
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String operateKey = args.getOperationKey();
        // All four workflow operations go through RiskHandleWorkflowUtils.submit, which fills
        // errorIds with the keys that failed. They join the ids that the validator refused.
        if(SUBMIT.equals(operateKey) || UNSUBMIT.equals(operateKey) || AUDIT.equals(operateKey) || UNAUDIT.equals(operateKey)){
            DynamicObject[] dataEntities = args.getDataEntities();
            // Primary keys are kept as Object values, in the order of the selected bills.
            List<Object> keyList = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            // billEntityType and operationResult are fields inherited from the plugin base class.
            String entityName = billEntityType.getName();
            // errorIds starts empty, and submit adds the keys that failed to it.
            List<Long> errorIds = new ArrayList<>(2);
            ValidDataResultVo submit = RiskHandleWorkflowUtils.submit(keyList, operateKey, entityName, errorIds);
            operationResult.getValidateResult().getErrorPkIds().addAll(errorIds);
            // The success ids are the bills operated here; those that failed are taken out below.
            operationResult.setSuccessPkIds(new ArrayList<>(keyList));
            // On success, failed keys are removed from the success ids, e.g. keys 1, 2 and 3 with
            // error id 2 leave 1 and 3.
            if(submit.getSuccess()) {
                operationResult.setSuccess(true);
                if (!ObjectUtils.isEmpty(operationResult.getSuccessPkIds()) && !ObjectUtils.isEmpty(errorIds)) {
                    operationResult.getSuccessPkIds().removeAll(errorIds);
                }
            } else {
                // Without data, only the message of the returned result is set and the whole
                // operation is marked as failed.
                if (submit.getData()==null){
                    operationResult.setSuccess(false);
                    operationResult.setMessage(submit.getMessage());
                    operationResult.setShowMessage(false);
                } else{
                    // Otherwise the data is read as an OperationResult and one of its messages is
                    // chosen.
                    OperationResult result = (OperationResult) submit.getData();
                    List<IOperateInfo> errorInfo = result.getAllErrorOrValidateInfo();
                    // With two or more infos the second one's message is used, e.g. of three infos
                    // the one at index 1; with one info its own message is used, and with none the
                    // result's general message.
                    if ( errorInfo.size() > 1 ) {
                        operationResult.setMessage(errorInfo.get(1).getMessage());
                    } else if ( errorInfo.size() > 0 ) {
                        operationResult.setMessage(errorInfo.get(0).getMessage());
                    } else {
                        operationResult.setMessage(result.getMessage());
                    }
                    // In both failure paths the message is set, but showMessage is false.
                    operationResult.setShowMessage(false);
                    operationResult.setSuccess(false);
                }
            }
        }
    }
}
