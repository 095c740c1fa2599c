/*
 * Builds per-bank account statistics for the given banks and organizations, and copies area-split
 * account totals onto a target object. loadPlainData reads non-virtual accounts from
 * am_accountbank, groups them by bank and returns one {bank, account count, interface-enabled
 * count} array per bank. putRowData works the other way: it reads a map keyed by the domestic and
 * oversea area values and writes total, domestic, oversea and combined-count fields onto the
 * passed object.
 */
package kd.tmc.tmbrm.business.opservice.archives.loader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tmbrm.business.opservice.archives.ArchiveDataParam;
import kd.tmc.tmbrm.business.opservice.archives.IArchiveDataLoader;
import kd.tmc.tmbrm.common.enums.FinOrgDataAreaEnum;

/**
 * 开户行情况数据加载策略
 * Staic得银行 数量 是否开户行接口
 *
 */
public class FinOrgAccountBankLoader implements IArchiveDataLoader {
    private static final Log logger = LogFactory.getLog(FinOrgAccountBankLoader.class);

    @Override
    public List<Object[]> loadPlainData(ArchiveDataParam param) {
        logger.info("start load data " + this.getClass().getName());
        // Only accounts whose bank is in the parameter's bank set, that are not virtual, and whose
        // opening organization is one of the requested organizations are counted.
        QFilter[] filters = new QFilter[]{new QFilter("bank", "in", param.getAllBank())
                , new QFilter("isvirtual", "=", "0")
                , new QFilter("openorg.id", "in", param.getAllOrgIds())};
        // Each account row contributes 1 to num, and contributes 1 to setbank only when
        // issetbankinterface is '1', so summing both per bank yields counts.
        try (DataSet accountRows = QueryServiceHelper.queryDataSet(FinOrgAccountBankLoader.class.getName(),
                "am_accountbank", "bank,1 as num, case when issetbankinterface='1' then 1 else 0 end as setbank", filters, null)) {


            // Grouping by bank and summing gives, for example, three accounts at bank 100 with two
            // interface-enabled as {100, 3, 2}; both DataSets are closed by try-with-resources.
            try (DataSet rows = accountRows.groupBy(new String[]{"bank"}).sum("num").sum("setbank").finish()) {
                List<Object[]> resList = new ArrayList<>(10);
                for (Row next : rows) {
                    Long bank = next.getLong("bank");
                    Long num = next.getLong("num");
                    Long bankInter = next.getLong("setbank");
                    resList.add(new Object[]{bank, num, bankInter});
                }
                return resList;
            }
        }
    }

    public int getResultDataIndex() {
        return 1;
    }

    public void putRowData(DynamicObject coData, Map<String, Object[]> dataMap) {

        // A missing area falls back to a zero amount and a zero count; index 1 holds the amount
        // and index 2 the count.
        Object[] domestic = dataMap.getOrDefault(FinOrgDataAreaEnum.DOMESTIC.getValue(), new Object[]{FinOrgDataAreaEnum.DOMESTIC.getValue(), BigDecimal.ZERO, 0L});
        Object[] oversea = dataMap.getOrDefault(FinOrgDataAreaEnum.OVERSEA.getValue(), new Object[]{FinOrgDataAreaEnum.OVERSEA.getValue(), BigDecimal.ZERO, 0L});
        BigDecimal domAmount = new BigDecimal(domestic[1].toString());
        BigDecimal overAmount = new BigDecimal(oversea[1].toString());
        // The count goes through toString and Long.parseLong, so it must render as integer text,
        // otherwise NumberFormatException is thrown.
        Long domNum = Long.parseLong(domestic[2].toString());
        Long overNum = Long.parseLong(oversea[2].toString());
        // Example: domestic 100.50 and oversea 20 give totalaccount 120.50, and counts 3 and 2
        // give dicrectaccount 5.
        coData.set("totalaccount", domAmount.add(overAmount));
        coData.set("domesticaccount", domAmount);
        coData.set("overseaaccount", overAmount);
        coData.set("dicrectaccount", domNum + overNum);

    }



}
