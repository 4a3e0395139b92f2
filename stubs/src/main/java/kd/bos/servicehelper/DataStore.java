package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform: its data store, in memory. One map of rows per entity, keyed
 * by String.valueOf(id). It keeps copies and hands out copies, so a change is seen only once
 * saved.
 */
public class DataStore {
    private static final Map<String, Map<String, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    private static Map<String, DynamicObject> rows(String entity) {
        return ENTITIES.computeIfAbsent(String.valueOf(entity), k -> new ConcurrentHashMap<>());
    }

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            rows(row.getDataEntityType().getName()).put(String.valueOf(row.getPkValue()), row.copy());
        }
    }

    public static void delete(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            rows(row.getDataEntityType().getName()).remove(String.valueOf(row.getPkValue()));
        }
    }

    public static DynamicObject get(String entity, Object pk) {
        DynamicObject row = rows(entity).get(String.valueOf(pk));
        return row == null ? null : row.copy();
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        return rows(entity).values().stream().filter(row -> QFilter.matchesAll(filters, row))
                .map(DynamicObject::copy).collect(Collectors.toList());
    }
}
