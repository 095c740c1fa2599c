/*
 * Runs after access applications are audited and decides, bill by bill, which of two automatic
 * follow-ups each one needs. Bills are sorted into two lists first, and the follow-ups run only
 * after the loop. A bank-type bill goes to the archive list when its company has the TMBRM
 * parameter autogenrecord on and its bank setting has no tmbrm_finorg_archives record yet. That
 * list is processed in one genarchives operation on tmbrm_access_apply. A bill whose access type
 * has the NEW business type, and whose company has autogenaccessbank on, goes to
 * AutoGenAccessBankService after the archives are generated.
 */
package kd.tmc.tmbrm.business.opservice.access;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.mservice.access.AutoGenAccessBankService;

/**
 * 准入申请-审核
 */
public class AccessApplyAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // These are all the fields the follow-ups read. The same loaded bill objects are passed
        // unchanged to genarchives and to AutoGenAccessBankService, so a field left out here is
        // not available there.
        List<String> selectors = super.getSelector();
        selectors.add("billstatus");
        selectors.add("accesstype");
        selectors.add("isgenfinorg");
        selectors.add("company");
        selectors.add("billno");
        selectors.add("applydate");
        selectors.add("finorgtype");
        selectors.add("bebank");
        selectors.add("finorgname");
        selectors.add("bankshortname");
        selectors.add("banksetting");
        selectors.add("accesscountry");
        selectors.add("isgenaccessbanklist");
        selectors.add("accessbanklistnum");
        selectors.add("parent");
        selectors.add("creditcode");
        selectors.add("authcode");
        selectors.add("unioncode");
        selectors.add("swiftcode");
        selectors.add("country");
        selectors.add("province");
        selectors.add("city");
        selectors.add("orgcomment");
        selectors.add("address");
        selectors.add("contactentry.contactname");
        selectors.add("contactentry.phone");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        //自动生成准入银行的单据（业务类型为新增）
        List<DynamicObject> autoGenList = new ArrayList<DynamicObject>(dataEntities.length);
        //自动生成机构档案的单据
        List<DynamicObject> autoGenArchiveList = new ArrayList<DynamicObject>(dataEntities.length);
        //筛选需要自动生成的单据
        for (DynamicObject accessApply : dataEntities) {
            DynamicObject finOrgType = accessApply.getDynamicObject("finorgtype");
            DynamicObject company = accessApply.getDynamicObject("company");
            // A bill with no financial-institution type gets an empty number. That never matches
            // the bank number, so such a bill skips the archive branch.
            String number = EmptyUtil.isNoEmpty(finOrgType) ? finOrgType.getString("number") : "";
            boolean isBank = FinOrgTypeEnum.BANK.getNumber().equals(number);
            //控制字段，自动保存银行档案
            if (isBank) {
                // The parameter is read for each bill's own company, so bills from different
                // companies in one batch can take different branches.
                boolean autoGenRecord = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(), company.getLong("id"), "autogenrecord");
                if (autoGenRecord) {
                    DynamicObject bankSetting = accessApply.getDynamicObject("banksetting");
                    // Only bank settings with no stored archive are queued, which keeps a
                    // re-audited bill from asking for a second archive. The check reads stored
                    // data before any archive from this batch is created.
                    boolean existArchives = TmcDataServiceHelper.exists("tmbrm_finorg_archives", new QFilter[]{new QFilter("finorg.id", "=", bankSetting.getLong("id"))});
                    if (!existArchives) {
                        autoGenArchiveList.add(accessApply);
                    }
                }
            }

            //业务类型新增，控制字段，准入审核时自动准入
            DynamicObject accessType = accessApply.getDynamicObject("accesstype");
            String businessType = accessType.getString("businesstype");
            // This check does not depend on the bank check above, so one bill can end up in both
            // lists.
            if (AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {

                boolean autoGenAccessBank = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(), company.getLong("id"), "autogenaccessbank");
                if (autoGenAccessBank) {
                    autoGenList.add(accessApply);
                }
            }
        }

        //自动生成机构档案
        if (autoGenArchiveList.size() > 0) {
            // All queued bills go through a single operation call that uses a default option set.
            OperateOption opOption = OperateOption.create();
            TmcOperateServiceHelper.execOperate("genarchives", "tmbrm_access_apply",
                    autoGenArchiveList.toArray(new DynamicObject[0]), opOption);
        }

        //自动生成准入银行
        if (autoGenList.size() > 0) {
            // The constructor only takes the bill list; the access banks are generated by the
            // autoGenAccessBank call.
            AutoGenAccessBankService autoGenAccessBankService = new AutoGenAccessBankService(autoGenList);
            autoGenAccessBankService.autoGenAccessBank();
        }
    }
}
