/*
 * Supplies the permission-item upgrade mappings for the evaluation report and the evaluation item
 * forms. The base upgrade service consumes these mappings.
 */
package kd.tmc.tmbrm.business.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.permission.constant.PermApiConst;
import kd.tmc.fbp.service.common.AbstractAuthUpgradeService;

public class EvalReportPermUpgrade extends AbstractAuthUpgradeService {

    private static final String QUERY_PERM_ID = "47150e89000000ac";//查看
    private static final String CHECK_PERM_ID = "36X7+5G4Z6WK";//审核
    private static final String TERMINATE_PERM_ID = "36X70XK1CW20";//终止
    private static final String NEW_PERM_ID = "47156aff000000ac";//查看评估操作

    /**
     * Each non-empty row holds form, permission item, form, permission item and the
     * security-strategy entry ids, and is followed by an empty array. This is the same shape
     * TmbrmExportPermUpgradeService passes to appendPermItemAuthUpgrade. The report rows pair the
     * query item with the audit item and with the terminate item. The item rows link the
     * evaluation item and item class forms.
     */
    protected List<Object[]> getAppIdEntNumMapObjList() {
        return Arrays.asList(
                new Object[]{"tmbrm_eval_report", QUERY_PERM_ID, "tmbrm_eval_report",
                        CHECK_PERM_ID, new Long[]{PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID}},
                new Object[]{},
                new Object[]{"tmbrm_eval_report", QUERY_PERM_ID, "tmbrm_eval_report",
                        TERMINATE_PERM_ID, new Long[]{PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID}},
                new Object[]{},
                new Object[]{"tmbrm_evaluationitem", QUERY_PERM_ID, "tmbrm_evaluationitemclass",
                        QUERY_PERM_ID, new Long[]{PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID}},
                new Object[]{},
                new Object[]{"tmbrm_evaluationitemclass", NEW_PERM_ID, "tmbrm_evaluationitemclass",
                        QUERY_PERM_ID, new Long[]{PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID}},
                new Object[]{}
        );
    }
}
