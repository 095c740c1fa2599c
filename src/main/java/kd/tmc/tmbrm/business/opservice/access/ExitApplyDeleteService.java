/*
 * Reverses the exit-application save when exit applications are deleted. Every access bank on
 * their entry rows goes back to accessed status and has the exit bill number that
 * ExitApplySaveService recorded on it overwritten. Bank ids are merged across bills, and all banks
 * are saved in one batch.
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
 * 退出申请单-删除
 * 修改准入银行的状态，从退出中恢复为已准入
 *
 */
public class ExitApplyDeleteService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("entryentity");
        selectors.add("entryentity.accessbank");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Set<Long> accessBankIds = Arrays.stream(dataEntities).map(v -> v.getDynamicObjectCollection("entryentity")
                .stream().map(o -> o.getLong("accessbank.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        // exitapplybillno is loaded here, unlike in the audit services, because it is overwritten
        // below.
        DynamicObject[] accessBanks = BusinessDataServiceHelper.load("tmbrm_access_bank", "id,accessstatus,exitapplybillno",
                new QFilter[]{new QFilter("id", "in", accessBankIds)});
        for (DynamicObject accessBank : accessBanks) {
            accessBank.set("accessstatus", AccessStatusEnum.ACCESSED.getValue());
            // The recorded number is replaced with a single space rather than left as it was.
            accessBank.set("exitapplybillno", " ");
        }
        SaveServiceHelper.save(accessBanks);
    }
}
