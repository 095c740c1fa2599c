/*
 * Checks that an access application carries its access-evaluation information: the evaluation
 * date and the evaluation result. Each missing one adds a message naming it. The submit validator
 * runs it on the applications that enter evaluation information.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 准入评价信息保存校验
 */
public class AccessInfoSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("evaldate");
        selector.add("evalresult");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            if (EmptyUtil.isEmpty(entity.get("evaldate"))) {
                addErrorMessage(extendedData, ResManager.loadKDString("请填写“准入评价日期”。",
                        "AccessInfoSaveValidator_0", "tmc-tmbrm-business", new Object[0]));
            }
            if (EmptyUtil.isEmpty(entity.get("evalresult"))) {
                addErrorMessage(extendedData, ResManager.loadKDString("请填写“准入评价结果”。",
                        "AccessInfoSaveValidator_1", "tmc-tmbrm-business", new Object[0]));
            }
        }
    }
}
