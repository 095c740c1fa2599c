/*
 * Allows the access bank exit operation only for records whose accessstatus equals the ACCESSED
 * value. getSelector loads that field, and validate adds one error for each record in any other
 * status.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.tmbrm.common.enums.AccessStatusEnum;

/**
 * @Description 准入行退出校验
 */
public class AccessBankExitValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accessstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            String accessStatus = entity.getString("accessstatus");
            // The comparison is made from the enum side, so a null status counts as not accessed
            // and adds the error instead of throwing.
            if (!AccessStatusEnum.ACCESSED.getValue().equals(accessStatus)) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("只有状态为“已准入”的准入行才允许操作“准入行退出”。",
                        "TMBRM-E-388474", "tmc-tmbrm-business"));
            }
        }
    }
}
