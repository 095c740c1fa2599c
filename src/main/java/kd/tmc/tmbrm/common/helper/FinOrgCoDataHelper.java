/*
 * Prepares the co-data generation of financial institutions: finds China among the countries,
 * builds for a financial institution its co-data record of an org view together with its banks,
 * each marked domestic when the bank is in China and oversea otherwise, and gathers the banks of
 * many institutions.
 */
package kd.tmc.tmbrm.common.helper;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tmbrm.common.enums.FinOrgDataAreaEnum;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

public class FinOrgCoDataHelper {

    /**
     * The id of the country numbered "CN", or 0 when there is none.
     */
    public static Long getChinaId() {
        DynamicObjectCollection countries = QueryServiceHelper.query("bd_country", "id",
                new QFilter[]{new QFilter("number", "=", "CN")});
        return countries.isEmpty() ? 0L : countries.get(0).getLong("id");
    }

    /**
     * Loads the co-data record of the institution and org view, or makes a new one, and reads the
     * institution's banks with their areas.
     */
    public static FinOrgDataItem initFinOrgData(DynamicObject finOrg, Long chinaId, long orgViewId) {
        DynamicObject[] coDatas = BusinessDataServiceHelper.load("tmbrm_finorg_codata", "id,finorg,orgview",
                new QFilter[]{new QFilter("finorg", "=", finOrg.getLong("id")), new QFilter("orgview", "=", orgViewId)});
        DynamicObject coData;
        if (coDatas.length > 0) {
            coData = coDatas[0];
        } else {
            coData = BusinessDataServiceHelper.newDynamicObject("tmbrm_finorg_codata");
            coData.set("finorg", finOrg);
        }
        DynamicObjectCollection banks = QueryServiceHelper.query("bd_finorginfo", "id,country",
                new QFilter[]{new QFilter("banksetting", "=", finOrg.getLong("id"))});
        Map<Long, String> bankAreaMap = new HashMap<>(banks.size());
        for (DynamicObject bank : banks) {
            boolean domestic = chinaId.equals(bank.getLong("country"));
            bankAreaMap.put(bank.getLong("id"), domestic ? FinOrgDataAreaEnum.DOMESTIC.getValue() : FinOrgDataAreaEnum.OVERSEA.getValue());
        }
        return new FinOrgDataItem(coData, orgViewId, bankAreaMap);
    }

    public static Collection<Long> getAllBank(List<FinOrgDataItem> items) {
        Set<Long> allBank = new HashSet<>();
        items.forEach(item -> allBank.addAll(item.getBankAreaMap().keySet()));
        return allBank;
    }
}
