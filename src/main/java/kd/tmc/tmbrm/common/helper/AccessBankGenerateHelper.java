/*
 * Looks up the access banks that an access application or access bank would duplicate. The banks
 * of the given bank settings that have not exited are keyed "bankSettingId_countryId", with "0"
 * for a bank without a country, so that callers can build the same key and look it up.
 */
package kd.tmc.tmbrm.common.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AccessStatusEnum;

public class AccessBankGenerateHelper {

    /**
     * The banks whose bank setting is among bankSettingIds and which have not exited, leaving out
     * excludeIds when given. No bank setting ids give an empty map without a query.
     */
    public static Map<String, DynamicObject> getExsitAccessBankMap(Set<Long> bankSettingIds, Set<Long> excludeIds) {
        Map<String, DynamicObject> map = new HashMap<>();
        if (EmptyUtil.isEmpty(bankSettingIds)) {
            return map;
        }
        QFilter[] filters = new QFilter[]{new QFilter("banksetting", "in", bankSettingIds),
                new QFilter("accessstatus", "!=", AccessStatusEnum.EXITED.getValue()),
                new QFilter("id", "not in", EmptyUtil.isEmpty(excludeIds) ? new Long[0] : excludeIds.toArray())};
        DynamicObject[] accessBanks = BusinessDataServiceHelper.load("tmbrm_access_bank",
                "id,number,banksetting,accesscountry,accessstatus", filters);
        for (DynamicObject accessBank : accessBanks) {
            DynamicObject accessCountry = accessBank.getDynamicObject("accesscountry");
            String key = accessBank.getLong("banksetting.id") + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getLong("id"));
            map.putIfAbsent(key, accessBank);
        }
        return map;
    }
}
