// Stand-in for the treasury base library's validator: messages are collected with their entity;
// getErrorMessage runs validate on the given entities and returns what it added.
package kd.tmc.fbp.business.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;

public abstract class AbstractTmcBizOppValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final List<Tuple<ExtendedDataEntity, String>> messages = new ArrayList<>();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public abstract void validate(ExtendedDataEntity[] dataEntities) throws KDBizException;

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        messages.add(Tuple.create(dataEntity, message));
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }

    public List<Tuple<ExtendedDataEntity, String>> getErrorMessage(ExtendedDataEntity[] dataEntities) {
        messages.clear();
        this.dataEntities = dataEntities;
        validate(dataEntities);
        return new ArrayList<>(messages);
    }
}
