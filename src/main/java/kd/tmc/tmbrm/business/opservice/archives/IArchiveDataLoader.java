/*
 * A loader of one kind of co-data figure. loadPlainData reads rows that start with a bank id;
 * processByArea sums, for each financial institution, the rows of its banks per area (the figure
 * at getResultDataIndex and the count after it), and putRowData writes those sums onto the
 * institution's co-data record. The amount loaders share loadAmountByBank and putAreaAmount.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.tmbrm.common.enums.FinOrgDataAreaEnum;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

public interface IArchiveDataLoader {

    List<Object[]> loadPlainData(ArchiveDataParam param);

    int getResultDataIndex();

    void putRowData(DynamicObject coData, Map<String, Object[]> dataMap);

    /**
     * For example, rows {100, 5, 1} and {101, 3, 2} of two domestic banks of one institution give
     * it {domestic, 8, 3}.
     */
    default void processByArea(List<FinOrgDataItem> items, List<Object[]> rows) {
        int index = getResultDataIndex();
        for (FinOrgDataItem item : items) {
            Map<String, Object[]> areaMap = new HashMap<>(2);
            for (Object[] row : rows) {
                String area = item.getBankAreaMap().get(row[0]);
                if (area == null) {
                    continue;
                }
                Object[] sum = areaMap.computeIfAbsent(area, k -> new Object[]{k, BigDecimal.ZERO, 0L});
                sum[1] = ((BigDecimal) sum[1]).add(new BigDecimal(row[index].toString()));
                sum[2] = (Long) sum[2] + ((Number) row[index + 1]).longValue();
            }
            putRowData(item.getCoData(), areaMap);
        }
    }

    /**
     * Rows {bank, amount sum, record count} of the records of the form whose bank is one of the
     * param's banks and whose org is one of its organizations.
     */
    static List<Object[]> loadAmountByBank(ArchiveDataParam param, String form) {
        QFilter[] filters = new QFilter[]{new QFilter("bank", "in", param.getAllBank()),
                new QFilter("org", "in", param.getAllOrgIds())};
        List<Object[]> resList = new ArrayList<>(10);
        try (DataSet records = QueryServiceHelper.queryDataSet(form, form, "bank,amount,1 as num", filters, null);
             DataSet rows = records.groupBy(new String[]{"bank"}).sum("amount").sum("num").finish()) {
            for (Row row : rows) {
                BigDecimal amount = row.getBigDecimal("amount");
                resList.add(new Object[]{row.getLong("bank"), amount == null ? BigDecimal.ZERO : amount, row.getLong("num")});
            }
        }
        return resList;
    }

    /**
     * Writes the domestic and oversea amounts, their total and the combined count; a missing area
     * counts as zero.
     */
    static void putAreaAmount(DynamicObject coData, Map<String, Object[]> dataMap,
                              String totalField, String domesticField, String overseaField, String numField) {
        Object[] domestic = dataMap.getOrDefault(FinOrgDataAreaEnum.DOMESTIC.getValue(), new Object[]{null, BigDecimal.ZERO, 0L});
        Object[] oversea = dataMap.getOrDefault(FinOrgDataAreaEnum.OVERSEA.getValue(), new Object[]{null, BigDecimal.ZERO, 0L});
        BigDecimal domAmount = (BigDecimal) domestic[1];
        BigDecimal overAmount = (BigDecimal) oversea[1];
        coData.set(totalField, domAmount.add(overAmount));
        coData.set(domesticField, domAmount);
        coData.set(overseaField, overAmount);
        coData.set(numField, (Long) domestic[2] + (Long) oversea[2]);
    }
}
