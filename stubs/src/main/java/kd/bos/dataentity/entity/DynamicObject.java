package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;

/**
 * Stand-in for the host platform: a row of one entity, a map of field values. The row's id is
 * its "id" field.
 */
public class DynamicObject extends DataEntityBase {
    private final MainEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    @Override
    public Object getPkValue() {
        return get("id");
    }

    /** A copy of this row: the store hands out and keeps copies. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dataEntityType);
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return dataEntityType.getName() + values;
    }
}
