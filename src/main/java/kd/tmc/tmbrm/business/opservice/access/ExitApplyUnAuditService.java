/*
 * When exit applications are un-audited, sets every access bank on their entry rows back to
 * exiting, whatever its current status. That returns the banks to the state the save operation
 * left them in. Bank ids are merged across bills, the banks are loaded with id and accessstatus
 * only, and they are saved in one call.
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
 * 退出申请单-反审核
 * 修改准入银行的状态，从已退出恢复为退出中
 *
 */
public class ExitApplyUnAuditService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("entryentity");
        selectors.add("entryentity.accessbank");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // A bank listed on several rows or bills appears once in the set.
        Set<Long> accessBankIds = Arrays.stream(dataEntities).map(v -> v.getDynamicObjectCollection("entryentity")
                .stream().map(o -> o.getLong("accessbank.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        DynamicObject[] accessBanks = BusinessDataServiceHelper.load("tmbrm_access_bank", "id,accessstatus",
                new QFilter[]{new QFilter("id", "in", accessBankIds)});
        for (DynamicObject accessBank : accessBanks) {
            // The exit bill number is not loaded or changed here, so each bank keeps the number
            // recorded at save.
            accessBank.set("accessstatus", AccessStatusEnum.EXITING.getValue());
        }
        SaveServiceHelper.save(accessBanks);
    }
}
