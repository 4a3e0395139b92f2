/*
 * Checks and updates risk evaluation bills of tctrc_risk_evaluation_new, all before the
 * operation's transaction. "donothingriskresult" is allowed only for one selected row whose
 * datasource is "0" or "1"; otherwise the operation is cancelled with a message.
 * "donothingcanceldeal" resets the processing fields of every selected bill and saves them.
 */
package kd.taxc.tctrc.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tctrc.common.enums.ProcessStateEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 
 * 风险评估 操作
 */
public class RiskEvalationOp extends AbstractOperationServicePlugIn {
    /**
     * Names the bill field that receives the current user as the person handling the bill.
     */
    private static final String USER = "dealingrid";
    //业务定义
    private static final String RISK_EVALUATION_ENTITY ="tctrc_risk_evaluation_new";
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> ids = new ArrayList<>();
        Arrays.stream(dataEntities).forEach(a -> ids.add(a.getLong("id")));
        if ("donothingriskresult".equals(operationKey)) {
            if (ids.size() > 1) {
                String msg = String.format(ResManager.loadKDString("请选择一行数据。", "RiskEvalationOp_0", "taxc-tctrc-opplugin"));
                args.setCancel(true);
                args.setCancelMessage(msg);
                return;
            }
            // The row is read again by id; if the query returns nothing, no check is made and the
            // operation is not cancelled.
            DynamicObjectCollection list = QueryServiceHelper.query(RISK_EVALUATION_ENTITY, "id,datasource", new QFilter[]{new QFilter("id", "in", ids)});
            if (CollectionUtils.isNotEmpty(list)) {
                DynamicObject dynobj = list.get(0);
                // Only codes "0" and "1" have result details, so a datasource of "2" or a null
                // datasource cancels the operation.
                List<String> datasourceList = Arrays.asList("0","1");
                // 数据来源为0或1时才有风险结果详情
                if (!datasourceList.contains(dynobj.getString("datasource"))) {
                    String msg = String.format(ResManager.loadKDString("没有对应的风险结果详情。", "RiskEvalationOp_1", "taxc-tctrc-opplugin"));
                    args.setCancel(true);
                    args.setCancelMessage(msg);
                    return;
                }
            }
        } else if("donothingcanceldeal".equals(operationKey)){
            // The reset is saved at once, before the operation's own transaction runs.
            donothingCancelDeal(ids);
        }
    }
    
    private void donothingCancelDeal(List<Long> idsList) {
        // Full bills are loaded rather than a query result, so the fields set below can be saved
        // back.
        DynamicObject[] dataCollection = BusinessDataServiceHelper.load(idsList.toArray(new Long[idsList.size()]),
                EntityMetadataCache.getDataEntityType(RISK_EVALUATION_ENTITY));
        for (DynamicObject data : dataCollection) {
            //处理结果
            data.set("processresult", null);
            //处理状态
            data.set("processstate", ProcessStateEnum.PROCESS_1.getCode());
            //经办人
            data.set(USER, RequestContext.get().getCurrUserId());
            //处理时间
            data.set("dealdate",new Date());
        }
        // All changed bills are saved in one call after the loop.
        SaveServiceHelper.save(dataCollection);
        
    }
}
