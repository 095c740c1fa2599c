/*
 * Undoes the archive follow-up when access applications are un-audited. It asks the BOTP tracker
 * for bills pushed down from these applications and keeps those found among tmbrm_finorg_archives
 * records. Of those, only archives still in saved status are deleted; later statuses are left
 * alone. A failed delete marks the whole operation result unsuccessful without throwing.
 */
package kd.tmc.tmbrm.business.opservice.access;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 准入申请-反审核
 *
 */
public class AccessApplyUnAuditService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

        // Every early return below leaves data unchanged: there are no bills, no downstream bills,
        // or no downstream archives.
        if (EmptyUtil.isEmpty(dataEntities)) {
            return;
        }

        // 查找下推的目标单据
        Map<String, HashSet<Long>> targetBills =
                BFTrackerServiceHelper.findTargetBills("tmbrm_access_apply",
                        Arrays.stream(dataEntities).map(v -> v.getLong("id")).distinct().toArray(Long[]::new));

        if (null == targetBills || targetBills.isEmpty()) {
            return;
        }

        // Target ids of every target entity type are merged into one set. The query then keeps
        // only the ids that exist as archive ids.
        Set<Long> bizBillIds = targetBills.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        /* 有下游单据存在 */
        DynamicObjectCollection archivesBills = QueryServiceHelper.query("tmbrm_finorg_archives", "id,billstatus",
                new QFilter[]{new QFilter("id", "in", bizBillIds)});
        if (EmptyUtil.isEmpty(archivesBills)) {
            return;
        }

        // 删除暂存状态的机构档案
        Set<Long> delIds = archivesBills.stream().filter(v -> BillStatusEnum.SAVE.getValue().equals(v.getString("billstatus"))).map(v -> v.getLong("id")).collect(Collectors.toSet());
        if (EmptyUtil.isNoEmpty(delIds)) {
            OperationResult opResult =
                    OperationServiceHelper.executeOperate("delete", "tmbrm_finorg_archives", delIds.toArray(), OperateOption.create());
            if (!opResult.isSuccess()) {
                this.getOperationResult().setSuccess(false);
            }
        }
    }
}
