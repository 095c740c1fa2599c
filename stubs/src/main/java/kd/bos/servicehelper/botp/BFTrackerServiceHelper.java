// Stand-in for the platform's bill-link tracker: target bills from the stand-in's link records.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findTargetBills(String form, Long[] ids) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (DynamicObject link : Store.load("standin_botplink", new QFilter("srcentity", "=", form),
                new QFilter("srcid", "in", Arrays.asList(ids)))) {
            targets.computeIfAbsent(link.getString("tgtentity"), k -> new HashSet<>()).add(link.getLong("tgtid"));
        }
        return targets;
    }
}
