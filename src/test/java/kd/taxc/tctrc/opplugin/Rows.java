/*
 * Test helpers that set up data and act on it through the platform's service helpers. row builds a
 * row in memory, save writes it, stored reads one back by id, and run loads rows by id and
 * executes an operation on them.
 */
package kd.taxc.tctrc.opplugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The tests' rows in the host's store, and their operations run as the host runs them.
 */
final class Rows {
    private Rows() {
    }

    static DynamicObject row(String entity, long id, Object... fieldValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("id", id);
        // fieldValues alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
        // at the last name, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    static DynamicObject save(String entity, long id, Object... fieldValues) {
        DynamicObject row = row(entity, id, fieldValues);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    static DynamicObject stored(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** Runs the operation on the stored rows of these ids. */
    static OperationResult run(String operationKey, String entity, Object... ids) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType(entity));
        return OperationServiceHelper.executeOperate(operationKey, entity, rows, OperateOption.create());
    }
}
