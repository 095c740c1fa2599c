// Stand-in for the platform's query service over the in-memory store: each row holds each selected
// name as written, a reference as its id.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String form, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(DynamicObjectType.of(form + "#query"));
        for (DynamicObject record : Store.load(form, filters)) {
            DynamicObject row = rows.addNew();
            for (String field : fields.split(",")) {
                row.set(field.trim(), DataSet.fieldValue(record, field.trim()));
            }
        }
        return rows;
    }

    public static DataSet queryDataSet(String key, String form, String fields, QFilter[] filters, String orderBy) {
        return DataSet.of(Store.load(form, filters), fields);
    }
}
