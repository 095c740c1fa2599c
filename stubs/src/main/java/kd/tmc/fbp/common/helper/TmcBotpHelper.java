// Stand-in for the treasury base library's bill-link lookup: the first linked target record that
// still exists, or null.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TmcBotpHelper {

    public static DynamicObject getTargetBill(String form, Object pk, String target) {
        for (DynamicObject link : Store.load("standin_botplink", new QFilter("srcentity", "=", form),
                new QFilter("srcid", "=", pk), new QFilter("tgtentity", "=", target))) {
            for (DynamicObject bill : Store.load(target, new QFilter("id", "=", link.get("tgtid")))) {
                return bill;
            }
        }
        return null;
    }
}
