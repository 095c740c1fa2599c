// Stand-in for the platform's save service: stores the records.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {

    public static void save(DynamicObject[] records) {
        Store.save(records);
    }
}
