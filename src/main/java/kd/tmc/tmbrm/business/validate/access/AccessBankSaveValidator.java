/*
 * Prevents saving an access bank record when the helper map already holds one with the same bank
 * setting and access country. validate gathers the batch's bank setting ids and record ids and
 * calls AccessBankGenerateHelper once for a map keyed by "bankSettingId_countryId". It then builds
 * the same key for each entity and reports the matched record's number.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

/**
 * @Description 准入行保存校验
 */
public class AccessBankSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("banksetting");
        selector.add("accesscountry");
        selector.add("accessstatus");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Entities without a bank setting are left out; if none has one, the lookup and all checks
        // are skipped.
        Set<Long> bankSettingIds = Arrays.stream(dataEntity)
            .filter(v -> EmptyUtil.isNoEmpty(v.getDataEntity().getDynamicObject("banksetting")))
            .map(v -> v.getDataEntity().getDynamicObject("banksetting").getLong("id"))
            .collect(Collectors.toSet());

        if (EmptyUtil.isNoEmpty(bankSettingIds)) {
            // The ids of the records being saved are passed to the lookup together with the bank
            // setting ids.
            Set<Long> accessBankIds = Arrays.stream(dataEntities)
                .map(v -> v.getDataEntity().getLong("id"))
                .collect(Collectors.toSet());
            Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, accessBankIds);

            for (ExtendedDataEntity extendedData : dataEntity) {
                DynamicObject entity = extendedData.getDataEntity();
                DynamicObject bankSetting = entity.getDynamicObject("banksetting");
                DynamicObject accessCountry = entity.getDynamicObject("accesscountry");
                // The key is the bank setting id, an underscore, and the country id, or "0" when
                // no country is set; e.g. bank setting 1001 with country 86 gives "1001_86", and
                // without a country "1001_0". It has to follow the same format as the helper map's
                // keys to match. A record without a bank setting gives "0_...", which the map
                // never holds.
                String key = (EmptyUtil.isEmpty(bankSetting) ? "0" : bankSetting.getLong("id")) + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getLong("id"));
                if (map.containsKey(key)) {
                    String accessBnakNumber = map.get(key).getString("number");
                    this.addErrorMessage(extendedData, ResManager.loadKDString("保存失败，已存在相同准入行清单（编码：%s）。",
                            "TMBRM-E-412441", "tmc-tmbrm-business", accessBnakNumber));
                }
            }
        }
    }
}
