// Stand-in for the platform's database: form name -> id -> record, kept in memory. Saving stores a
// copy and gives the next free id to a record or row without one; loading returns copies.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class Store {
    private static final Map<String, Map<Long, DynamicObject>> FORMS = new TreeMap<>();
    private static long nextId = 1;

    public static synchronized void clear() {
        FORMS.clear();
        nextId = 1;
    }

    public static synchronized void save(DynamicObject... records) {
        for (DynamicObject record : records) {
            giveIds(record);
            FORMS.computeIfAbsent(record.getDataEntityType().getName(), k -> new TreeMap<>())
                    .put(record.getLong("id"), copy(record));
        }
    }

    public static synchronized List<DynamicObject> load(String form, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject record : FORMS.getOrDefault(form, new TreeMap<>()).values()) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f.test(record))) {
                found.add(copy(record));
            }
        }
        return found;
    }

    public static synchronized void delete(String form, Collection<?> ids) {
        Map<Long, DynamicObject> records = FORMS.getOrDefault(form, new TreeMap<>());
        ids.forEach(id -> records.remove(((Number) id).longValue()));
    }

    /** Every form with its records, as stored, for the launcher's print-out. */
    public static synchronized Map<String, Map<Long, DynamicObject>> forms() {
        return FORMS;
    }

    private static void giveIds(DynamicObject record) {
        if (record.getPkValue() == null) {
            record.set("id", nextId);
        }
        nextId = Math.max(nextId, record.getLong("id") + 1);
        for (Object value : record.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Store::giveIds);
            }
        }
    }

    /** Entry rows are copied; references are kept as they are. */
    private static DynamicObject copy(DynamicObject record) {
        DynamicObject copy = new DynamicObject(record.getDataEntityType());
        record.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                DynamicObjectCollection rowsCopy = new DynamicObjectCollection(rows.getRowType());
                rows.forEach(row -> rowsCopy.add(copy(row)));
                value = rowsCopy;
            }
            // A referenced record stays the very object held when the record was saved. A later
            // save of that referenced record therefore does not show through the reference,
            // whereas a database load reads referenced data afresh.
            copy.set(name, value);
        });
        return copy;
    }
}
