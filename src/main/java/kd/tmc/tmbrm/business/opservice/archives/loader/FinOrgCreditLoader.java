/*
 * Loads the credit figures of financial institutions from tmc_credit: the amount and the number of
 * records per bank, written as totalcredit, domesticcredit, overseacredit and creditnum.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;

/**
 * 授信数据加载策略
 */
public class FinOrgCreditLoader implements IArchiveDataLoader {

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        return IArchiveDataLoader.loadAmountByBank(param, "tmc_credit");
    }

    @Override
    public int getResultDataIndex() {
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        IArchiveDataLoader.putAreaAmount(coData, dataMap, "totalcredit", "domesticcredit", "overseacredit", "creditnum");
    }
}
