// Stand-in for the platform's query filter: =, !=, in and not in on a field path. A reference
// compares by its id, a Boolean as "1"/"0", numbers by value.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String op;
    private final Object value;

    public QFilter(String property, String op, Object value) {
        this.property = property;
        this.op = op.trim().toLowerCase();
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject record) {
        Object actual = normalize(record.get(property));
        switch (op) {
            case "=":
                return actual != null && actual.equals(normalize(value));
            case "!=":
                return actual == null || !actual.equals(normalize(value));
            case "in":
                return actual != null && values().contains(actual);
            case "not in":
                return actual == null || !values().contains(actual);
            default:
                // Operators other than =, !=, in and not in throw here, while the platform's
                // filter also takes comparisons such as > and like.
                throw new IllegalArgumentException("Unsupported filter operator: " + op);
        }
    }

    private Collection<Object> values() {
        Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : (Object[]) value;
        return Arrays.asList(Arrays.stream(items).map(QFilter::normalize).toArray());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros();
        }
        return value;
    }
}
