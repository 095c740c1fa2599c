/*
 * Blocks un-auditing a bank access application once it has produced downstream data. There are
 * three checks, and each failure adds its own error, so one application can collect up to three
 * messages. The first is a financial institution whose number equals the application's
 * finorgnumber. The second is a generated access bank list recorded on the application. The third
 * is a linked archive bill that is no longer in saved status. getSelector adds the header fields
 * these checks read, so they are loaded on the entities that validate receives.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 银行准入申请反审核校验
 */
public class AccessApplyUnAuditValidator extends AbstractTmcBizOppValidator {

    /**
     * The parent's field list is extended, not replaced, so base fields stay loaded alongside
     * finorgnumber, isgenaccessbanklist and accessbanklistnum.
     */
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("finorgnumber");
        selector.add("isgenaccessbanklist");
        selector.add("accessbanklistnum");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            // 校验金融机构
            String finOrgNumber = entity.getString("finorgnumber");
            // Only a non-blank number is looked up; the filter on bd_finorginfo matches on number
            // alone, so any institution with that number blocks the un-audit.
            if (EmptyUtil.isNotBlank(finOrgNumber)) {
                boolean exists = TmcDataServiceHelper.exists("bd_finorginfo", new QFilter("number", "=", finOrgNumber).toArray());
                if (exists) {
                    this.addErrorMessage(extendedData, ResManager.loadKDString("反审核失败，当前准入申请已生成合作金融机构（编码：%s），需先删除再反审核。",
                            "AccessApplyUnAuditValidator_0", "tmc-tmbrm-business", finOrgNumber));
                }
            }
            // 校验准入行清单
            boolean isGenAccessBankList = entity.getBoolean("isgenaccessbanklist");
            // Both the flag and a non-empty list number are needed; a set flag with an empty
            // number adds no error.
            if (isGenAccessBankList) {
                String accessBankListNum = entity.getString("accessbanklistnum");
                if (EmptyUtil.isNoEmpty(accessBankListNum)) {
                    this.addErrorMessage(extendedData, ResManager.loadKDString("反审核失败，当前准入申请已生成准入行清单（编码：%s）。",
                            "TMBRM-E-442167", "tmc-tmbrm-business", accessBankListNum));
                }
            }
            // 校验金融机构档案
            DynamicObject archivesBill = TmcBotpHelper.getTargetBill(entity.getDataEntityType().getName(), entity.getPkValue(), "tmbrm_finorg_archives");
            if (EmptyUtil.isNoEmpty(archivesBill)) {
                String archivesStatus = archivesBill.getString("billstatus");
                // Any status other than the SAVE value blocks, so an archive that is already
                // submitted or audited must be handled before un-auditing.
                if (!BillStatusEnum.SAVE.getValue().equals(archivesStatus)) {
                    String archivesNo = archivesBill.getString("billno");
                    this.addErrorMessage(extendedData, ResManager.loadKDString("反审核失败，当前准入申请已生成金融机构档案且非暂存状态（档案编号：%s），不能反审核。",
                            "AccessApplyUnAuditValidator_1", "tmc-tmbrm-business", archivesNo));
                }
            }
        }
    }
}
