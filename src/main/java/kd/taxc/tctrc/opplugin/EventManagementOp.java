/*
 * Guards and side effects for event management operations. Before the transaction, "canceldone"
 * and "viewflowchart" are cancelled when more than one row is selected, "canceldone" undoes a
 * handled event, and "unaudit" is checked through handler. After the transaction, "audit" goes
 * through handler to mark the referenced events as handled. Both hooks first gather the selected
 * rows' ids. handler reads those ids as handler bills of tctf_event_manage_handler and links each
 * one to an event of tctf_event_management by matching the handler's reseventcode against the
 * event's billno.
 */
package kd.taxc.tctrc.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 税务事件接口
 */
public class EventManagementOp extends AbstractOperationServicePlugIn {
    private static final String USER = "dealingrid";
    //业务定义
    private static final String TCTF_EVENT_MANAGE_HANDLER ="tctf_event_manage_handler";
    private static final String TCTF_EVENT_MANAGEMENT ="tctf_event_management";
    /**
     * For "canceldone", this undoes the handling of one event: it checks that no other event
     * references this one, then deletes the matching handler bill and resets the event.
     * "viewflowchart" only gets the single-row check. For "unaudit", handler cancels the
     * operation while another event references a handler bill's event.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> ids = new ArrayList<>();
        // The ids keep the order of the selection, and every branch below works from this list.
        Arrays.stream(dataEntities).forEach(a -> ids.add(a.getLong("id")));
        if("canceldone".equals(operationKey)){
            // More than one selected row cancels with a message, so the single event loaded below
            // is ids.get(0).
            if (ids.size() > 1) {
                String msg = String.format(ResManager.loadKDString("请选择一行数据。", "EventManagementOp_0", "taxc-tctrc-opplugin"));
                args.setCancel(true);
                args.setCancelMessage(msg);
                return;
            }
            //承接事件编码
            DynamicObject loadResult = BusinessDataServiceHelper.loadSingle(ids.get(0), TCTF_EVENT_MANAGEMENT);
            String billno = loadResult.getString("billno");
            // The handler bill tied to this event is the one whose reseventcode equals the event's
            // billno, e.g. event "E1" finds the handler with reseventcode "E1".
            QFilter qfilter = new QFilter("reseventcode", "=", billno);
            DynamicObject resload = BusinessDataServiceHelper.loadSingle(TCTF_EVENT_MANAGE_HANDLER, "id,billstatus,billno", new QFilter[]{qfilter});
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType(TCTF_EVENT_MANAGEMENT));
            // An empty filter array loads the reseventcode of every event, so the check below sees
            // references from all events.
            DynamicObject[] reseventcodes = BusinessDataServiceHelper.load(TCTF_EVENT_MANAGEMENT, "reseventcode", new QFilter[]{});
            List<String> billnoList = Arrays.stream(dynamicObjects).map(v -> v.getString("billno")).collect(Collectors.toList());
            // Blank codes are dropped so that an event without a reference cannot match.
            List<String> reseventcodeList = Arrays.stream(reseventcodes).filter(e -> StringUtils.isNotBlank(e.getString("reseventcode"))).map(v -> v.getString("reseventcode")).collect(Collectors.toList());
            //已被其他事件管理关联时不能取消处理，否则删除对应的处理单。
            if (CollectionUtils.containsAny(billnoList,reseventcodeList)) {
                String msg = String.format(ResManager.loadKDString("已存在关联事件管理，不能取消处理。", "EventManagementOp_2", "taxc-tctrc-opplugin"));
                args.setCancel(true);
                args.setCancelMessage(msg);
                return;
            } else {
                // When no handler bill matches, nothing is deleted or reset and the operation goes
                // on.
                if(EmptyCheckUtils.isNotEmpty(resload)){
                    resload.set("billstatus","A");
                    SaveServiceHelper.save( new DynamicObject[]{resload} );
                    // The handler bill is saved with billstatus "A" first and then removed through
                    // the standard delete operation of its entity.
                    OperationResult delete = OperationServiceHelper.executeOperate("delete", TCTF_EVENT_MANAGE_HANDLER, new DynamicObject[]{resload},OperateOption.create());
                    // If the delete fails, the method returns before the event is reset, so its
                    // handlestatus stays as it was; the canceldone operation itself is not
                    // cancelled here.
                    if(!delete.isSuccess()){
                        return;
                    }
                    //修改事件管理状态为可操作
                    loadResult.set("handlestatus","0");
                    //保存
                    SaveServiceHelper.save( new DynamicObject[]{loadResult} );
                }
            }
        }else if("viewflowchart".equals(operationKey)){
            // viewflowchart needs exactly one selected row, and nothing else is checked.
            if (ids.size() > 1) {
                String msg = String.format(ResManager.loadKDString("请选择一行数据。", "EventManagementOp_0", "taxc-tctrc-opplugin"));
                args.setCancel(true);
                args.setCancelMessage(msg);
                return;
            }
        }else if("unaudit".equals(operationKey)){
            //反审核
            handler(ids,"unaudit",args);
        }
    }
    
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String operationKey = args.getOperationKey();
        DynamicObject[] dataEntities = args.getDataEntities();
        List<Long> ids = new ArrayList<>();
        Arrays.stream(dataEntities).forEach(a -> ids.add(a.getLong("id")));
        // Audit is handled after the transaction, so events are marked only once the audit of the
        // handler bills has run.
        if ("audit".equals(operationKey)) {
            //审核
           handler(ids,"audit",args);
        }
    }
    
    /** 操作处理
     * @param idsList
     * @param operationKey
     */
    private void handler(List<Long> idsList, String operationKey,Object args) {
        // The operated ids are loaded as handler bills, so this path expects the operation to run
        // on tctf_event_manage_handler.
        DynamicObject[] load = BusinessDataServiceHelper.load(idsList.toArray(), EntityMetadataCache.getDataEntityType(TCTF_EVENT_MANAGE_HANDLER));
        //处理事件结果集合
        List<String> reseventcodeList = Arrays.asList(load).stream().map(s -> s.getString("reseventcode")).distinct().collect(Collectors.toList());
        if ("audit".equals(operationKey)) {
            reseventcodeList.forEach(v->{
                QFilter qfilter= new QFilter("billno","=",v);
                // The event is found by a billno equal to the handler's reseventcode; handlestatus
                // "1" marks it handled, and an event that is not found is skipped.
                DynamicObject resload = BusinessDataServiceHelper.loadSingle(TCTF_EVENT_MANAGEMENT,"id,handlestatus", new QFilter[]{qfilter});
                //修改事件管理状态为已处理
                if(resload!=null) {
                    resload.set("handlestatus","1");
                    //保存
                    SaveServiceHelper.save( new DynamicObject[]{resload});
                }
            });
        }else if("unaudit".equals(operationKey)){
            reseventcodeList.forEach(v->{
                QFilter qfilter= new QFilter("reseventcode","=",v);
                // Here the lookup is by reseventcode, so any event that itself refers to the same
                // event code blocks the unaudit.
                DynamicObject resload = BusinessDataServiceHelper.loadSingle(TCTF_EVENT_MANAGEMENT,"id", new QFilter[]{qfilter});
                //已存在关联事件管理时取消反审核
                if(resload!=null) {
                    // The cast holds because unaudit reaches handler only from
                    // beforeExecuteOperationTransaction, which passes its BeforeOperationArgs.
                    String msg = String.format(ResManager.loadKDString("已存在关联事件管理，不能反审核。", "EventManagementOp_3", "taxc-tctrc-opplugin"));
                    ((BeforeOperationArgs)args).setCancel(true);
                    ((BeforeOperationArgs) args).setCancelMessage(msg);
                    // This return leaves only the current lambda call, so later codes are still
                    // checked and may set the same cancel again.
                    return;
                }
            });
        }
    }
}
