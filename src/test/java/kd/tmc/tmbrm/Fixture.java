/*
 * The tests' shared fixture: records made and saved in the stand-in store, and operations run
 * through the same pipeline the platform runs.
 */
package kd.tmc.tmbrm;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import standin.Store;

public final class Fixture {

    private Fixture() {
    }

    /** A new record of the form with the given field / value pairs, not saved. */
    public static DynamicObject bill(String form, Object... fieldsAndValues) {
        DynamicObject record = new DynamicObject(DynamicObjectType.of(form));
        return with(record, fieldsAndValues);
    }

    /** A record made and saved. */
    public static DynamicObject record(String form, Object... fieldsAndValues) {
        DynamicObject record = bill(form, fieldsAndValues);
        Store.save(record);
        return record;
    }

    /** Adds a row to the entry of the record. */
    public static DynamicObject row(DynamicObject record, String entry, Object... fieldsAndValues) {
        return with(record.getDynamicObjectCollection(entry).addNew(), fieldsAndValues);
    }

    private static DynamicObject with(DynamicObject record, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return record;
    }

    /** The stored record, or null when there is none. */
    public static DynamicObject load(String form, Object id) {
        return Store.load(form, new QFilter("id", "=", id)).stream().findFirst().orElse(null);
    }

    public static OperationResult run(String form, String operation, DynamicObject... records) {
        Object[] ids = new Object[records.length];
        for (int i = 0; i < records.length; i++) {
            ids[i] = records[i].getPkValue();
        }
        return OperationServiceHelper.executeOperate(operation, form, ids, OperateOption.create());
    }
}
