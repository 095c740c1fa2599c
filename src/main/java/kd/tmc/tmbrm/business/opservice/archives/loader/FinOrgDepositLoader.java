/*
 * Loads the deposit figures of financial institutions from tmc_deposit: the amount and the number of
 * records per bank, written as totaldeposit, domesticdeposit, overseadeposit and depositnum.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;

/**
 * 存款数据加载策略
 */
public class FinOrgDepositLoader implements IArchiveDataLoader {

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        return IArchiveDataLoader.loadAmountByBank(param, "tmc_deposit");
    }

    @Override
    public int getResultDataIndex() {
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        IArchiveDataLoader.putAreaAmount(coData, dataMap, "totaldeposit", "domesticdeposit", "overseadeposit", "depositnum");
    }
}
