// Stand-in for the treasury base library's application parameters: the boolean field of the
// standin_appparam record of that app and org; false when there is none.
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class TmcParameterHelper {

    public static boolean getAppBoolParameter(String app, long org, String key) {
        List<DynamicObject> params = Store.load("standin_appparam", new QFilter("app", "=", app), new QFilter("org", "=", org));
        return !params.isEmpty() && params.get(0).getBoolean(key);
    }
}
