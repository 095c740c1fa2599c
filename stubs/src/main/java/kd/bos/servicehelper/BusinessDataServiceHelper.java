// Stand-in for the platform's business-data service over the in-memory store. Selectors are not
// enforced: whole records come back.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String form, String fields, QFilter[] filters) {
        return Store.load(form, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject newDynamicObject(String form) {
        return new DynamicObject(DynamicObjectType.of(form));
    }
}
