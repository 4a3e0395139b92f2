/*
 * Links business bills to summary approval bills. The summary entity for a business entity comes
 * from the tctb_hzsp_config row whose bizbillkey matches. The other two methods use that entity
 * name to find or delete summary rows whose bizbillid holds a business bill id. Ids are compared
 * as strings.
 */
package kd.taxc.bdtaxr.business.tctb.hzsp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 汇总审批单业务
 */
public class HzspBillBusiness {
    private static final String HZSP_CONFIG = "tctb_hzsp_config";

    /**
     * 根据业务单据标识查询汇总审批单标识，没有配置时为null
     */
    public String queryHzspBilKeylByBizKey(String bizKey) {
        DynamicObject config = BusinessDataServiceHelper.loadSingle(HZSP_CONFIG, "hzspbillkey", new QFilter[]{new QFilter("bizbillkey", "=", bizKey)});
        return config == null ? null : config.getString("hzspbillkey");
    }

    /**
     * 业务单据是否已生成汇总审批单：每个单据id对应是否有汇总审批单关联它
     */
    public Map<Long, Boolean> queryBillIsCreateHzspBillByBillIdAndBillKey(Object[] billIds, String hzspKey) {
        // Collects as strings the bizbillid of each summary row that names one of the given bills,
        // so a bill named by several summary rows appears once.
        Set<String> createdIds = QueryServiceHelper.query(hzspKey, "bizbillid", new QFilter[]{new QFilter("bizbillid", "in", billIds)})
                .stream().map(row -> row.getString("bizbillid")).collect(Collectors.toSet());
        Map<Long, Boolean> result = new HashMap<>(billIds.length);
        for (Object billId : billIds) {
            // Both sides go through String.valueOf, so id 3101L matches a stored bizbillid of 3101
            // whatever its type. A repeated id only overwrites its own key, and an id that is not
            // numeric throws NumberFormatException.
            result.put(Long.valueOf(String.valueOf(billId)), createdIds.contains(String.valueOf(billId)));
        }
        return result;
    }

    /**
     * 业务单据反审核时，从汇总审批单中删除这些单据
     */
    public void updateHzspBillByBiz(String bizKey, String[] billIds, String operationKey) {
        // Any other operation key returns before any query runs.
        if (!"unaudit".equals(operationKey)) {
            return;
        }
        String hzspKey = queryHzspBilKeylByBizKey(bizKey);
        DynamicObject[] hzspRows = BusinessDataServiceHelper.load(hzspKey, "id", new QFilter[]{new QFilter("bizbillid", "in", billIds)});
        if (hzspRows.length > 0) {
            // Removes the rows by running the delete operation on them, and only when at least one
            // row was found.
            OperationServiceHelper.executeOperate("delete", hzspKey, hzspRows, OperateOption.create());
        }
    }
}
