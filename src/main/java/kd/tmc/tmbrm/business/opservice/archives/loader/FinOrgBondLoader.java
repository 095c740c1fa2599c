/*
 * Loads the bond figures of financial institutions from tmc_bond: the amount and the number of
 * records per bank, written as totalbond, domesticbond, overseabond and bondnum.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;

/**
 * 债券数据加载策略
 */
public class FinOrgBondLoader implements IArchiveDataLoader {

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        return IArchiveDataLoader.loadAmountByBank(param, "tmc_bond");
    }

    @Override
    public int getResultDataIndex() {
        return 1;
    }

    @Override
    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {
        IArchiveDataLoader.putAreaAmount(coData, dataMap, "totalbond", "domesticbond", "overseabond", "bondnum");
    }
}
