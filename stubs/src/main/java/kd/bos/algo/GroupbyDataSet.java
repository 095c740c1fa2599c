// Stand-in for the platform's grouped data set: groups rows by the key fields and sums the named
// fields, as Long when every value is integral, else as BigDecimal.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final DataSet source;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(DataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Row> groups = new LinkedHashMap<>();
        for (Row row : source) {
            List<Object> key = new ArrayList<>();
            for (String name : keys) {
                key.add(row.get(name));
            }
            Row group = groups.computeIfAbsent(key, k -> {
                Row first = new Row();
                for (String name : keys) {
                    first.values.put(name, row.get(name));
                }
                return first;
            });
            for (String name : sums) {
                group.values.put(name, add(group.get(name), row.get(name)));
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }

    private static Object add(Object total, Object value) {
        if (value == null) {
            return total;
        }
        if (total == null) {
            return value;
        }
        if (total instanceof BigDecimal || value instanceof BigDecimal) {
            return new BigDecimal(total.toString()).add(new BigDecimal(value.toString()));
        }
        return ((Number) total).longValue() + ((Number) value).longValue();
    }
}
