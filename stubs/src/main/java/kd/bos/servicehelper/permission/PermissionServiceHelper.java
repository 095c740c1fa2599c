// Stand-in for the platform's permission upgrade: every role of standin_roleperm (role, form,
// permitem) that holds a row's old item also gets its new item, unless it has it already.
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Store;

public class PermissionServiceHelper {

    public static void appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder info) {
        for (Object[] row : rows) {
            if (row.length == 0) {
                continue;
            }
            List<DynamicObject> holders = Store.load("standin_roleperm", new QFilter("form", "=", row[0]),
                    new QFilter("permitem", "=", row[1]));
            if (holders.isEmpty()) {
                info.append("no role holds ").append(row[1]).append(" on ").append(row[0]).append('\n');
            }
            for (DynamicObject holder : holders) {
                Object role = holder.get("role");
                if (Store.load("standin_roleperm", new QFilter("role", "=", role), new QFilter("form", "=", row[2]),
                        new QFilter("permitem", "=", row[3])).isEmpty()) {
                    DynamicObject granted = BusinessDataServiceHelper.newDynamicObject("standin_roleperm");
                    granted.set("role", role);
                    granted.set("form", row[2]);
                    granted.set("permitem", row[3]);
                    Store.save(granted);
                }
            }
        }
    }
}
