// Stand-in for the treasury base library's data service over the in-memory store.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TmcDataServiceHelper {

    public static boolean exists(String form, QFilter[] filters) {
        return !Store.load(form, filters).isEmpty();
    }

    public static DynamicObject[] loadByFilter(String form, QFilter[] filters) {
        return Store.load(form, filters).toArray(new DynamicObject[0]);
    }

    public static void save(DynamicObject[] records) {
        Store.save(records);
    }
}
