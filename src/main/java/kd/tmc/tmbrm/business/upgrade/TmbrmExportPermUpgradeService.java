/*
 * Runs as an upgrade step after SQL execution and pushes, form by form, a permission mapping from
 * the query item to the export item on the same form. It covers each form in EXPORT_FORM_LIST. For
 * each form, PermissionServiceHelper.appendPermItemAuthUpgrade writes any problem details into a
 * shared builder, and those details are logged. The result object reports start and end logs, or
 * the error message on failure.
 */
package kd.tmc.tmbrm.business.upgrade;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.constant.PermApiConst;
import kd.bos.permission.servicehelper.PermUpgradeService;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * export permission upgrade service.
 *
 */
public class TmbrmExportPermUpgradeService extends PermUpgradeService implements IUpgradeService{

    private static final Log logger = LogFactory.getLog(TmbrmExportPermUpgradeService.class);
	
	private static final String EXPORT_PERM_ID = "4730fc9f000004ae";
	private static final String QUERY_PERM_ID = "47150e89000000ac";
	//导出表单
	private static final List<String> EXPORT_FORM_LIST = Arrays.asList("tmbrm_evaluateproposal", "tmbrm_evaluationitem", "tmbrm_eval_report"
			, "tmbrm_eval_schedule", "tmbrm_evalute_task");

	/**
	 * The result's level is set to "warning" up front and is left unchanged on both the normal and
	 * the exception path.
	 */
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		result.setEl("warning");
		try {
			result.setLog("TmbrmExportPermUpgradeService start---");
			StringBuilder upgradeProcessInfo = new StringBuilder();
			for (String exportUpgradeForm : EXPORT_FORM_LIST) {
				// One mapping row per form: the same form appears as both source and target, with
				// the query item paired to the export item, then an empty array in the same
				// row-then-empty layout used by EvalReportPermUpgrade.
				List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(new Object[][] { { exportUpgradeForm, QUERY_PERM_ID, exportUpgradeForm,
						EXPORT_PERM_ID, new Long[] { PermApiConst.THREE_STRATEGY_3_SECURITY_ENTRYID } }, new Object[0] });
				// 升级权限信息并返回升级过程中的存在问题的日志输出
				upgradeProcessInfo.setLength(0);
				PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, upgradeProcessInfo);
				logger.info("金融机构关系管理权限升级 表单：" + exportUpgradeForm + " 导出权限升级完成：" + upgradeProcessInfo);
			}		
			result.setLog("TmbrmExportPermUpgradeService end---");
			
		} catch (Exception e) {
			result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
            logger.error("金融机构关系管理权限升级异常：" + ExceptionUtils.getExceptionStackTraceMessage(e));
		}
		return result;
	}

}
