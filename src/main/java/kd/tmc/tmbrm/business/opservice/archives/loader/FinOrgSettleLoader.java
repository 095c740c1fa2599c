/*
 * Loads the settlement figures of financial institutions from tmc_settle: the amount and the number of
 * records per bank, written as totalsettle, domesticsettle, overseasettle and settlenum.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;

/**
 * 结算数据加载策略
 */
public class FinOrgSettleLoader implements IArchiveDataLoader {

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        return IArchiveDataLoader.loadAmountByBank(param, "tmc_settle");
    }

    @Override
    public int getResultDataIndex() {
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        IArchiveDataLoader.putAreaAmount(coData, dataMap, "totalsettle", "domesticsettle", "overseasettle", "settlenum");
    }
}
