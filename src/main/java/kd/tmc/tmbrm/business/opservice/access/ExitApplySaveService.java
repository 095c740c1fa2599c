/*
 * When exit applications are saved, marks every access bank on their entry rows as exiting and
 * records on each bank the number of the exit application that lists it. A map from bank id to
 * bill number is built first. The banks are then loaded, updated and saved in one batch. The
 * delete and un-audit services later read or reset these two fields.
 */
package kd.tmc.tmbrm.business.opservice.access;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.tmbrm.common.enums.AccessStatusEnum;

/**
 * 退出申请单-保存
 * 修改准入银行的状态,单据编号，
 *
 */
public class ExitApplySaveService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        // billno is needed to fill the bank-to-bill-number map.
        selectors.add("billno");
        selectors.add("entryentity");
        selectors.add("entryentity.accessbank");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Set<Long> accessBankIds = Arrays.stream(dataEntities).map(v -> v.getDynamicObjectCollection("entryentity")
                .stream().map(o -> o.getLong("accessbank.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        // 准入银行对应的退出申请单编号
        Map<Long, String> exitApplyBillNos = new HashMap<>();
        for (DynamicObject exitApply : dataEntities) {
            for (DynamicObject entry : exitApply.getDynamicObjectCollection("entryentity")) {
                // If two bills in the batch list the same bank, the later bill in the array
                // overwrites the earlier one. For example, bank 7 listed on bills A and B ends up
                // with B's number.
                exitApplyBillNos.put(entry.getLong("accessbank.id"), exitApply.getString("billno"));
            }
        }
        DynamicObject[] accessBanks = BusinessDataServiceHelper.load("tmbrm_access_bank", "id,accessstatus,exitapplybillno",
                new QFilter[]{new QFilter("id", "in", accessBankIds)});
        for (DynamicObject accessBank : accessBanks) {
            accessBank.set("accessstatus", AccessStatusEnum.EXITING.getValue());
            // Every loaded bank has an entry in the map, because the ids and the map keys come
            // from the same entry rows.
            accessBank.set("exitapplybillno", exitApplyBillNos.get(accessBank.getLong("id")));
        }
        SaveServiceHelper.save(accessBanks);
    }
}
