package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

/**
 * Stand-in for the host platform: stores rows.
 */
public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }
}
