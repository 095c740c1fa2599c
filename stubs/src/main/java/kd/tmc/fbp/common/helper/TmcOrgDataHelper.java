// Stand-in for the treasury base library's org views: the org ids of the standin_orgview records
// (view, org) of a view.
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TmcOrgDataHelper {

    public static List<Long> getAllOrgIdsByViewId(long viewId) {
        return Store.load("standin_orgview", new QFilter("view", "=", viewId)).stream()
                .map(r -> ((Number) DataSet.fieldValue(r, "org")).longValue()).collect(Collectors.toList());
    }
}
