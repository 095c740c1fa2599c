// Stand-in for the treasury base library's change history: deletes the history records of a bill.
package kd.tmc.fbp.common.helper;

import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class BillChangeHistoryHelper {

    public static void genDelChangeHistory(long pk, String billType, String table, String form) {
        Store.delete(form, Store.load(form, new QFilter("billid", "=", pk)).stream()
                .map(r -> r.getPkValue()).collect(Collectors.toList()));
    }
}
