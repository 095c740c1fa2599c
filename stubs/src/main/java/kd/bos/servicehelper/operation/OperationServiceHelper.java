// Stand-in for the platform's operation service: loads the records by id and runs the operation
// through the stand-in pipeline.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import standin.Operations;
import standin.Store;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operation, String form, Object[] ids, OperateOption option) {
        DynamicObject[] records = Store.load(form, new QFilter("id", "in", ids)).toArray(new DynamicObject[0]);
        return Operations.run(operation, form, records);
    }
}
