// Stand-in for the platform's code rules: a standin_coderule record (entity, prefix, seq) per form;
// a number is the prefix and the next seq as four digits.
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleServiceHelper {

    public static boolean isExist(String form, DynamicObject data, String org) {
        return !Store.load("standin_coderule", new QFilter("entity", "=", form)).isEmpty();
    }

    public static synchronized String getNumber(String form, DynamicObject data, String org) {
        List<DynamicObject> rules = Store.load("standin_coderule", new QFilter("entity", "=", form));
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        long seq = rule.getLong("seq") + 1;
        rule.set("seq", seq);
        Store.save(rule);
        return rule.getString("prefix") + String.format("%04d", seq);
    }
}
