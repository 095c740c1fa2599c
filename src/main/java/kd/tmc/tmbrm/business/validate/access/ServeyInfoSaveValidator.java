/*
 * Checks that an access application carries its survey information: the survey date and the
 * survey content. Each missing one adds a message naming it. The submit validator runs it on the
 * applications that enter survey information.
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
 * @Description 调研考察信息保存校验
 */
public class ServeyInfoSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("surveydate");
        selector.add("surveycontent");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            if (EmptyUtil.isEmpty(entity.get("surveydate"))) {
                addErrorMessage(extendedData, ResManager.loadKDString("请填写“调研考察日期”。",
                        "ServeyInfoSaveValidator_0", "tmc-tmbrm-business", new Object[0]));
            }
            if (EmptyUtil.isEmpty(entity.get("surveycontent"))) {
                addErrorMessage(extendedData, ResManager.loadKDString("请填写“调研考察内容”。",
                        "ServeyInfoSaveValidator_1", "tmc-tmbrm-business", new Object[0]));
            }
        }
    }
}
