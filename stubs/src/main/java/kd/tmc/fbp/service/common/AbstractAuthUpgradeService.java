// Stand-in for the treasury base library's permission upgrade: hands the subclass's mapping rows
// to the platform's permission upgrade.
package kd.tmc.fbp.service.common;

import java.util.List;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public abstract class AbstractAuthUpgradeService implements IUpgradeService {

    protected abstract List<Object[]> getAppIdEntNumMapObjList();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        StringBuilder info = new StringBuilder();
        PermissionServiceHelper.appendPermItemAuthUpgrade(getAppIdEntNumMapObjList(), info);
        result.setLog(getClass().getSimpleName() + " done. " + info);
        return result;
    }
}
