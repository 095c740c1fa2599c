// Stand-in for the treasury base library's operation call on given records.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Operations;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String operation, String form, DynamicObject[] records, OperateOption option) {
        return Operations.run(operation, form, records);
    }
}
