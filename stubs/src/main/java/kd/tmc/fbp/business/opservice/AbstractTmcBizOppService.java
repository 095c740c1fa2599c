// Stand-in for the treasury base library's operation service: the pipeline sets the result, then
// calls beforeProcess and process.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService {
    private OperationResult operationResult;

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
    }

    public abstract void process(DynamicObject[] dataEntities) throws KDException;

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }
}
