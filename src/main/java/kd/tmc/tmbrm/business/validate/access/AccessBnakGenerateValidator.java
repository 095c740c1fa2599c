/*
 * Decides whether an access application may run the "generate access bank list" operation. It
 * first checks that a code rule exists for tmbrm_access_bank and loads the existing access bank
 * records for the bank settings of new-bank applications. Each application must be audited, not
 * voided, and have an access type that is both new-bank and flagged accessbycountry. A failing
 * application gets the conditions message; a passing one gets a duplicate message listing every
 * existing record number that matches its bank setting and any of its countries. A missing code
 * rule adds its own error to every application, on top of the other checks.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

/**
 * @Description 准入行生成清单校验
 */
public class AccessBnakGenerateValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("banksetting");
        selector.add("accesscountry");
        selector.add("billstatus");
        selector.add("invalidstatus");
        selector.add("accesstype");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // The code rule check takes an object of the target type, so a blank one is built only for
        // that call.
        DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
        boolean existCodeRule = CodeRuleServiceHelper.isExist("tmbrm_access_bank", accessBank, null);

        // Only applications whose access type has the NEW business type and that have a bank
        // setting contribute ids, so the map covers just the applications that can pass the type
        // check; the second lookup argument is null here.
        Set<Long> bankSettingIds = Arrays.stream(dataEntity)
                .filter(v -> EmptyUtil.isNoEmpty(v.getDataEntity().getDynamicObject("accesstype")))
                .filter(v -> AccessBusiTypeEnum.NEW.getValue().equals(v.getDataEntity().getDynamicObject("accesstype").getString("businesstype")))
                .filter(v -> EmptyUtil.isNoEmpty(v.getDataEntity().getDynamicObject("banksetting")))
                .map(v -> v.getDataEntity().getDynamicObject("banksetting").getLong("id"))
                .collect(Collectors.toSet());
        Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);

        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            // Every condition is evaluated without an early exit; valid ends false if any of them
            // fails.
            boolean valid = true;
            // 1.单据状态为“已审核“
            String billStatus = entity.getString("billstatus");
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus)) {
                valid = false;
            }
            // 2.“作废”标识为否
            boolean invalidStatus = entity.getBoolean("invalidstatus");
            if (invalidStatus) {
                valid = false;
            }
            // 3.准入类型为“新银行准入”
            DynamicObject accessType = entity.getDynamicObject("accesstype");
            if (EmptyUtil.isEmpty(accessType)) {
                valid = false;
            } else {
                String businessType = accessType.getString("businesstype");
                if (!AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
                    valid = false;
                }
                // 按准入国家（地区）准入
                boolean accessByCountry = accessType.getBoolean("accessbycountry");
                if (!accessByCountry) {
                    valid = false;
                }
            }

            // This error does not depend on valid, so an application can get both the code rule
            // message and one of the other messages.
            if (!existCodeRule) {
                this.addErrorMessage(extendedData, ResManager.loadKDString("“生成准入行清单”操作失败，请先配置准入行清单的编码规则。",
                        "TMBRM-E-058654", "tmc-tmbrm-business"));
            }
            if (valid) {
                DynamicObject bankSetting = entity.getDynamicObject("banksetting");
                // Here accesscountry is a collection whose rows hold the country in fbasedataid,
                // unlike the single country reference on the access bank record; each row yields
                // one "bankSettingId_countryId" key.
                DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
                StringBuilder sb = new StringBuilder();
                for (DynamicObject accessCountry : accessCountrys) {
                    String key = (EmptyUtil.isEmpty(bankSetting) ? "0" : bankSetting.getLong("id")) + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getDynamicObject("fbasedataid").getLong("id"));
                    if (map.containsKey(key)) {
                        String accessBnakNumber = map.get(key).getString("number");
                        sb.append(accessBnakNumber).append("；");
                    }
                }
                // An application with no country rows builds no keys and gets no duplicate error.
                // The trailing full-width separator is one character long, so dropping the last
                // character turns e.g. "A001；A002；" into "A001；A002" for a single combined
                // message.
                if (EmptyUtil.isNoEmpty(sb.toString())) {
                    String number = sb.substring(0, sb.toString().length() - 1);
                    this.addErrorMessage(extendedData, ResManager.loadKDString("“生成准入行清单”操作失败：已存在相同准入行清单（编码：%s），请检查。",
                            "TMBRM-E-810523", "tmc-tmbrm-business", number));
                }
            } else {
                this.addErrorMessage(extendedData, ResManager.loadKDString("只有同时满足如下条件的准入申请才允许操作“生成准入行清单”：" +
                        "（1）单据状态为“已审核“，（2）“作废”标识为否，（3）准入类型为“新银行准入”。", "TMBRM-E-262547", "tmc-tmbrm-business"));
            }
        }
    }
}
