/*
 * Validates access applications at audit. It first checks once whether a code rule exists for
 * tmbrm_access_bank. It then loads, in one lookup, the existing access-bank records for the bank
 * settings of new-type applications, keyed "bankSettingId_countryId". For each application, it
 * fails when survey or access-evaluation information is required but can be entered neither by the
 * applicant nor in a workflow. For new-type applications with automatic access-bank generation
 * enabled for the company, it also fails when the code rule is missing, or when a bank-and-country
 * combination already exists.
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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessBusiTypeEnum;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

/**
 * @description 准入申请单-审核校验
 */
public class AccessApplyAuditValidor extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("accesstype");
        selector.add("company");
        selector.add("banksetting");
        selector.add("accesscountry");
        selector.add("entersurvey");
        selector.add("enteraccesseval");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        //查询编码规则是否配置
        DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
        // The code rule is checked against a blank tmbrm_access_bank object, once for the whole
        // batch rather than per application.
        boolean existCodeRule = CodeRuleServiceHelper.isExist("tmbrm_access_bank", accessBank, null);
        //收集准入申请单银行设置参数
        Set<Long> bankSettingIds = Arrays.stream(dataEntity).filter(v -> AccessBusiTypeEnum.NEW.getValue()
                .equals(v.getDataEntity().getDynamicObject("accesstype")
                .getString("businesstype")))
                .filter(v -> EmptyUtil.isNoEmpty(v.getDataEntity().getDynamicObject("banksetting")))
                .map(v -> v.getDataEntity().getDynamicObject("banksetting").getLong("id"))
                .collect(Collectors.toSet());
        //查询已存在准入行清单
        Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, null);
        for (ExtendedDataEntity extendedData : dataEntity) {
            DynamicObject entity = extendedData.getDataEntity();
            DynamicObject accessType = entity.getDynamicObject("accesstype");
            if (EmptyUtil.isEmpty(accessType)) {
                return;
            }

            DynamicObject company = entity.getDynamicObject("company");
            boolean enterSurvey = accessType.getBoolean("survey");
            boolean enterAccessEval = accessType.getBoolean("access");
            // Both entry parameters are read per application from the TMBRM application parameters
            // of that application's company.
            boolean enterSurveyParam = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(), company.getLong("id"), "entersurveyinfo");
            boolean enterAccessEvalParam = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(), company.getLong("id"), "enteraccessevalinfo");

            // 需调研考察/准入评价但未开启申请人录入参数时，若准入申请的工作流全部停用，则无处录入相关信息，审核失败
            if ((enterSurvey && !enterSurveyParam) || (enterAccessEval && !enterAccessEvalParam)) {
                // If no workflow definition is bound to tmbrm_access_apply, allMatch over the
                // empty result is true, so the application is still rejected.
                QFilter filter = new QFilter("entrabill", "=", "tmbrm_access_apply");
                DynamicObjectCollection workFlows = QueryServiceHelper.query("wf_processdefinition", "enable", new QFilter[]{filter});
                boolean allUnEnable = workFlows.stream().allMatch(t -> "disable".equals(t.getString("enable")));
                if (allUnEnable) {
                    addErrorMessage(extendedData, ResManager.loadKDString("审核失败。当前准入申请需调研考察/准入评价，但却未填写调研考察信息/准入评价信息。" +
                                    "注意：如果没有开启“申请人录入调研考察信息/准入评价信息”参数，需启用工作流，由专员在流程节点中进行相关信息的录入。",
                            "AccessApplyAuditValidor_0", "tmc-tmbrm-business", new Object[0]));
                }
            }
            String businessType = accessType.getString("businesstype");
            // Only the NEW business type goes through the generation checks, matching the filter
            // that built bankSettingIds and therefore the map.
            if (AccessBusiTypeEnum.NEW.getValue().equals(businessType)) {
                boolean autoGenAccessBank = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.TMBRM.getId(),
                        company.getLong("id"), "autogenaccessbank");
                if (autoGenAccessBank) {
                    //判断编码规则是否存在
                    if (!existCodeRule) {
                        // This error does not end the branch, so the duplicate check below still
                        // runs and both messages can be attached to the same application.
                        addErrorMessage(extendedData, ResManager.loadKDString("审核失败，系统参数开启了“准入后自动生成准入行清单”，请先配置准入行清单的编码规则，否则无法生成。",
                                "TMBRM-E-737850", "tmc-tmbrm-business", new Object[0]));
                    }
                    //判断是否存在重复的
                    DynamicObject bankSetting = entity.getDynamicObject("banksetting");
                    DynamicObjectCollection accessCountrys = entity.getDynamicObjectCollection("accesscountry");
                    StringBuilder sb = new StringBuilder();
                    for (DynamicObject accessCountry : accessCountrys) {
                        // The key matches the map's layout: for example, bank setting 1001 and
                        // country 86 give "1001_86", and an empty country entry gives "1001_0".
                        String key = (EmptyUtil.isEmpty(bankSetting) ? "0" : bankSetting.getLong("id"))
                                + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getDynamicObject("fbasedataid").getLong("id"));
                        if (map.containsKey(key)) {
                            // The number of each already-existing access bank is collected, each
                            // followed by a full-width semicolon.
                            String accessBnakNumber = map.get(key).getString("number");
                            sb.append(accessBnakNumber).append("；");
                        }
                    }
                    if (EmptyUtil.isNoEmpty(sb.toString())) {
                        // The trailing separator is dropped, so "A001；A002；" becomes "A001；A002"
                        // in the message.
                        String number = sb.substring(0, sb.toString().length() - 1);
                        addErrorMessage(extendedData, ResManager.loadKDString("审核失败。系统参数开启了“准入后自动生成准入行清单”，当前准入申请自动生成准入行清单失败：已" +
                                "存在相同准入行清单（编码：%s）。请检查并退回准入申请。", "TMBRM-E-426532", "tmc-tmbrm-business", new Object[]{number}));
                    }
                }
            }
        }
    }
}
