/*
 * Generates the access banks of access applications: one access bank for each access country of
 * an application, or one without a country when it names none. Each bank is numbered by the code
 * rule of tmbrm_access_bank and starts accessed. The banks are saved together, then each
 * application records that its list is generated and the numbers of its banks.
 */
package kd.tmc.tmbrm.mservice.access;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tmbrm.common.enums.AccessStatusEnum;

public class AutoGenAccessBankService {

    private final List<DynamicObject> accessApplies;

    public AutoGenAccessBankService(List<DynamicObject> accessApplies) {
        this.accessApplies = accessApplies;
    }

    public void autoGenAccessBank() {
        List<DynamicObject> accessBanks = new ArrayList<>();
        for (DynamicObject accessApply : accessApplies) {
            DynamicObjectCollection accessCountrys = accessApply.getDynamicObjectCollection("accesscountry");
            List<DynamicObject> countries = new ArrayList<>();
            accessCountrys.forEach(row -> countries.add(row.getDynamicObject("fbasedataid")));
            if (countries.isEmpty()) {
                countries.add(null);
            }
            List<String> numbers = new ArrayList<>(countries.size());
            for (DynamicObject country : countries) {
                DynamicObject accessBank = BusinessDataServiceHelper.newDynamicObject("tmbrm_access_bank");
                String number = CodeRuleServiceHelper.getNumber("tmbrm_access_bank", accessBank, null);
                accessBank.set("number", number);
                accessBank.set("org", accessApply.getDynamicObject("company"));
                accessBank.set("banksetting", accessApply.getDynamicObject("banksetting"));
                accessBank.set("accesscountry", country);
                accessBank.set("accessstatus", AccessStatusEnum.ACCESSED.getValue());
                accessBank.set("accessapplybillno", accessApply.getString("billno"));
                accessBanks.add(accessBank);
                numbers.add(number);
            }
            accessApply.set("isgenaccessbanklist", true);
            accessApply.set("accessbanklistnum", String.join("；", numbers));
        }
        SaveServiceHelper.save(accessBanks.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(accessApplies.toArray(new DynamicObject[0]));
    }
}
