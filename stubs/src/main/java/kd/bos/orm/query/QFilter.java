package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in for the host platform: a condition on one field of a row, joined with others by
 * and/or from left to right. A null field matches no comparison.
 */
public class QFilter {
    private final String field;
    private final String cp;
    private final Object value;
    private final List<QFilter> joined = new ArrayList<>();
    private final List<Boolean> joinedByAnd = new ArrayList<>();

    public QFilter(String field, String cp, Object value) {
        this.field = field;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        return join(filter, true);
    }

    public QFilter and(String field, String cp, Object value) {
        return and(new QFilter(field, cp, value));
    }

    public QFilter or(QFilter filter) {
        return join(filter, false);
    }

    private QFilter join(QFilter filter, boolean byAnd) {
        joined.add(filter);
        joinedByAnd.add(byAnd);
        return this;
    }

    /** True where the row matches every filter; an empty array matches every row. */
    public static boolean matchesAll(QFilter[] filters, DynamicObject row) {
        return Arrays.stream(filters).allMatch(filter -> filter.matches(row));
    }

    /**
     * The platform turns filters into a query run by its data layer, while this stub tests each
     * stored row in memory, comparing "=", "!=" and "in" through String.valueOf and the ordering
     * operators through compareTo.
     */
    public boolean matches(DynamicObject row) {
        boolean matches = compare(row.get(field));
        for (int i = 0; i < joined.size(); i++) {
            matches = joinedByAnd.get(i) ? matches && joined.get(i).matches(row) : matches || joined.get(i).matches(row);
        }
        return matches;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean compare(Object fieldValue) {
        if (fieldValue == null) {
            return false;
        }
        String text = String.valueOf(fieldValue);
        switch (cp) {
            case "=":
                return text.equals(String.valueOf(value));
            case "!=":
                return !text.equals(String.valueOf(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(v -> text.equals(String.valueOf(v)));
            case "<":
                return value != null && ((Comparable) fieldValue).compareTo(value) < 0;
            case "<=":
                return value != null && ((Comparable) fieldValue).compareTo(value) <= 0;
            case ">":
                return value != null && ((Comparable) fieldValue).compareTo(value) > 0;
            case ">=":
                return value != null && ((Comparable) fieldValue).compareTo(value) >= 0;
            default:
                throw new IllegalArgumentException("QFilter: unknown comparison " + cp);
        }
    }
}
