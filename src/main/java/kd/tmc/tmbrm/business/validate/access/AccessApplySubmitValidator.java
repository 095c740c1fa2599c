/*
 * Validates access applications at submit. It requires a bank category when the financial
 * institution type is a bank. For new-type applications whose company enables automatic
 * access-bank generation, it rejects bank-and-country combinations that already exist, using one
 * preloaded lookup keyed "bankSettingId_countryId". Finally it runs the survey-info and
 * access-info save validators on the applications that enter that information, and re-adds their
 * messages here.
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
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

/**
 * @description 准入申请单-提交校验
 */
public class AccessApplySubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * These embedded validators are never run by the framework on their own. This class adds their
     * selector fields and calls getErrorMessage, which returns pairs of entity (item1) and message
     * text (item2).
     */
    private ServeyInfoSaveValidator surveyValidator = new ServeyInfoSaveValidator();
    private AccessInfoSaveValidator evaluateValidator = new AccessInfoSaveValidator();

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accesstype");
        selector.add("finorgtype");
        selector.add("banksetting");
        selector.add("accesstype");
        selector.add("company");
        selector.add("accesscountry");
        selector.add("entersurvey");
        selector.add("enteraccesseval");
        // The embedded validators' fields are added so the entities passed to them already carry
        // what they read.
        selector.addAll(this.surveyValidator.getSelector());
        selector.addAll(this.evaluateValidator.getSelector());
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        //收集准入申请单银行设置参数
        Set<Long> bankSettingIds = Arrays.stream(dataEntity).filter(v -> AccessBusiTypeEnum.NEW.getValue().equals(v.getDataEntity()
                .getDynamicObject("accesstype").getString("businesstype")))
                .filter(v -> EmptyUtil.isNoEmpty(v.getDataEntity().getDynamicObject("banksetting")))
                .map(v -> v.getDataEntity().getDynamicObject("banksetting").getLong("id"))
                .collect(Collectors.toSet());
        //查询已存在准入行清单
        Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            //如果金融机构类别为银行，银行类别字段为必填。
            DynamicObject finOrgType = entity.getDynamicObject("finorgtype");
            // A missing financial institution type yields an empty number, so isBank is false and
            // the bank category is not required.
            String number = EmptyUtil.isNoEmpty(finOrgType) ? finOrgType.getString("number") : "";
            boolean isBank = FinOrgTypeEnum.BANK.getNumber().equals(number);
            if (isBank && EmptyUtil.isEmpty(entity.getDynamicObject("banksetting"))) {
                addMessage(extendedData, ResManager.loadKDString("请选择银行类别。", "AccessApplySubmitValidator_0",
                        "tmc-tmbrm-business", new Object[0]));
            }

            //提交校验-准入后自动生成的准入行清单是否已存在相同准入行清单,重复准入行清单编码
            DynamicObject accessType = entity.getDynamicObject("accesstype");
            DynamicObject company = entity.getDynamicObject("company");
            String businessType = accessType.getString("businesstype");
            if (AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
                boolean autoGenAccessBank = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
                        company.getLong("id"), "autogenaccessbank");
                if (autoGenAccessBank) {
                    DynamicObject bankSetting = entity.getDynamicObject("banksetting");
                    DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
                    StringBuilder sb = new StringBuilder();
                    // Each country entry is checked separately; every match adds that access
                    // bank's number and a full-width semicolon to the list.
                    for (DynamicObject accessCountry : accessCountrys) {
                        //银行类别_国家/地区/0
                        String key = (EmptyUtil.isEmpty(bankSetting) ? "0" : bankSetting.getLong("id"))
                                + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getDynamicObject("fbasedataid").getLong("id"));
                        if (map.containsKey(key)) {
                            String accessBnakNumber = map.get(key).getString("number");
                            sb.append(accessBnakNumber).append("；");
                        }
                    }
                    if (EmptyUtil.isNoEmpty(sb.toString())) {
                        // Removing the final separator turns "A001；A002；" into "A001；A002" for the
                        // message placeholder.
                        String accessBnakNumber = sb.substring(0, sb.toString().length() - 1);
                        addErrorMessage(extendedData, ResManager.loadKDString("提交失败：已存在相同准入行清单（编码：%s），请检查。",
                                "TMBRM-E-061841", "tmc-tmbrm-business", new Object[]{accessBnakNumber}));
                    }
                }
            }
        }
        // Only applications with entersurvey set are passed on, and each returned pair is reported
        // against its own entity with addMessage.
        this.surveyValidator
                .getErrorMessage(Arrays.stream(dataEntity).filter(t -> t.getDataEntity().getBoolean("entersurvey")).toArray(ExtendedDataEntity[]::new))
                .forEach(t -> addMessage((ExtendedDataEntity) t.item1, (String) t.item2));
        // The same pattern applies to the access-evaluation validator, limited to applications
        // with enteraccesseval set.
        this.evaluateValidator
                .getErrorMessage(Arrays.stream(dataEntity).filter(t -> t.getDataEntity().getBoolean("enteraccesseval")).toArray(ExtendedDataEntity[]::new))
                .forEach(t -> addMessage((ExtendedDataEntity) t.item1, (String) t.item2));
    }
}
