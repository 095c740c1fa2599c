/*
 * When exit applications are audited, marks every access bank on their entry rows as exited. Bank
 * ids from all bills are merged into one set. The banks are then loaded with only id and
 * accessstatus, updated in memory, and saved together.
 */
package kd.tmc.tmbrm.business.opservice.access;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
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
 * 退出申请单-审核
 * 修改退出状态（标识为已退出）
 *
 */
public class ExitApplyAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("entryentity");
        selectors.add("entryentity.accessbank");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Banks repeated across rows or bills collapse in the set, so each bank is loaded and
        // saved once.
        Set<Long> accessBankIds = Arrays.stream(dataEntities).map(v -> v.getDynamicObjectCollection("entryentity")
                .stream().map(o -> o.getLong("accessbank.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        DynamicObject[] accessBanks = BusinessDataServiceHelper.load("tmbrm_access_bank", "id,accessstatus",
                new QFilter[]{new QFilter("id", "in", accessBankIds)});
        for (DynamicObject accessBank : accessBanks) {
            accessBank.set("accessstatus", AccessStatusEnum.EXITED.getValue());
        }
        // All banks are saved in one call. The exit bill number on each bank is not loaded here,
        // so it keeps the value written at save.
        SaveServiceHelper.save(accessBanks);
    }
}
