/*
 * Seeds the store as user 10001 with two handle-list rows linking risk rows and one evaluation
 * row, then runs four operations in order, each reloading its rows from the store first.
 */
package kd.bos.example;

import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stand-in for the host platform: an example run. It logs a user in, saves a few rows in the
 * store, runs bound operations on them as the host does and prints each result and the stored
 * rows after it.
 */
public class Example {
    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(10001L);
        DynamicObject ready = row("tctrc_handle_list", 11L, "billstatus", "A", "status", "1", "risk", row("tctrc_risk", 1L, "number", "FX-001"));
        DynamicObject toDo = row("tctrc_handle_list", 12L, "billstatus", "A", "status", "0", "risk", row("tctrc_risk", 2L, "number", "FX-002"));
        DynamicObject evaluation = row("tctrc_risk_evaluation_new", 21L, "processstate", "2", "processresult", "已处理");
        SaveServiceHelper.save(new DynamicObject[]{ready, toDo, evaluation});

        run("submit", "tctrc_handle_list", 11L);
        run("submit", "tctrc_handle_list", 12L);
        run("audit", "tctrc_handle_list", 11L);
        run("donothingcanceldeal", "tctrc_risk_evaluation_new", 21L);
    }

    private static DynamicObject row(String entity, long id, Object... fieldValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        // Takes name-value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    private static void run(String operationKey, String entity, Object... ids) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entity));
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, entity, rows, OperateOption.create());
        System.out.println("== " + entity + "." + operationKey + ": success " + result.isSuccess()
                + ", message " + result.getMessage()
                + ", refused " + result.getValidateResult().getErrorPkIds() + " "
                + result.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getMessage).collect(Collectors.toList()));
        QueryServiceHelper.query(entity, "*", new QFilter[0]).forEach(row -> System.out.println("   " + row));
    }
}
