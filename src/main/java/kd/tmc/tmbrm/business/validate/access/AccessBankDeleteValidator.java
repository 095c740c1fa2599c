/*
 * Rejects deleting an access bank record that is linked to an access application or an exit
 * application, as shown by a non-empty accessapplybillno or exitapplybillno. getSelector loads
 * these two fields so validate can read them.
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
 * @Description 准入行删除校验
 */
public class AccessBankDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accessapplybillno");
        selector.add("exitapplybillno");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            String accessApplyBillno = entity.getString("accessapplybillno");
            String exitApplyBillno = entity.getString("exitapplybillno");
            // Either link alone is enough: a record with only an exit bill number still fails, and
            // the same single message covers both cases.
            if (EmptyUtil.isNoEmpty(accessApplyBillno) || EmptyUtil.isNoEmpty(exitApplyBillno)) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("删除失败，只有未关联“准入申请”和“退出申请”的准入行，才允许删除。",
                        "TMBRM-E-362303", "tmc-tmbrm-business"));
            }
        }
    }
}
