/*
 * Undoes the audit of archive change bills by putting each referenced tmbrm_finorg_archives record
 * back to its state before the change. All the work happens in beforeProcess, and process does
 * nothing. For each change bill, it deletes the change history and decodes the snapshot stored in
 * beforechginfo_tag. copyValue then copies back only the fields and entries named in the bill's
 * change rows, and the archive is marked CHANGING. Both attachment panels of the archive are
 * replaced with the old attachments kept on the change bill. All restored archives are saved
 * together after the loop.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.BillChangeHistoryHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.ArchivesStatusEnum;
import kd.tmc.tmbrm.common.helper.AttachmentHelper;

public class ArchivesChangeUnAuditService extends AbstractTmcBizOppService {

    /**
     * This holds the entry names already rebuilt for the bill being restored. It is instance
     * state, shared across copyValue calls and cleared at the start of each one.
     */
    private final List<String> entryList = new ArrayList<String>(10);

    @Override
    public List<String> getSelector() {
        // beforechginfo_tag holds the compressed snapshot. The entry fields tell copyValue which
        // fields and entries to restore.
        List<String> selector = super.getSelector();
        selector.add("srcbillpk");
        selector.add("srcbilltype");
        selector.add("entryentity");
        selector.add("entryentity.srcentryid");
        selector.add("entryentity.fieldname");
        selector.add("entryentity.entryname");
        selector.add("entryentity.srcbillentryid");
        selector.add("entryentity.newvalue");
        selector.add("entryentity.infotype");
        selector.add("entryentity.changeattachment");
        selector.add("entryentity.srcbillid");
        selector.add("beforechginfo_tag");
        return selector;
    }

    @Override
    public void beforeProcess(List<ExtendedDataEntity> dataEntities) throws KDException {
        super.beforeProcess(dataEntities);
        // Source ids are collected into a set, so all archives are loaded with one query.
        Set<Long> srcBillIds = dataEntities.stream()
                .map(v -> v.getDataEntity().getLong("srcbillpk"))
                .collect(Collectors.toSet());
        DynamicObject[] srcBills = TmcDataServiceHelper.loadByFilter("tmbrm_finorg_archives",
                new QFilter[]{ new QFilter("id", "in", srcBillIds)});
        // When no archive is found, it returns before any history or attachment is touched.
        if(EmptyUtil.isEmpty(srcBills)){
            return;
        }
        // The query filters on id, so keys are unique and toMap does not meet duplicates.
        Map<Long, DynamicObject> srcBillMap = Arrays.stream(srcBills)
                .collect(Collectors.toMap(v -> v.getLong("id"), o -> o));

        List<DynamicObject> oldBillList = new ArrayList<>(dataEntities.size());
        for (ExtendedDataEntity dataEntity : dataEntities){
            DynamicObject changeBill = dataEntity.getDataEntity();
            String srcBillInfo = changeBill.getString("beforechginfo_tag");
            long srcBillPk = changeBill.getLong("srcbillpk");
            String srcBillType = changeBill.getString("srcbilltype");
            delChangeHistory(srcBillPk, srcBillType);
            DynamicObject srcBill = srcBillMap.get(srcBillPk);
            DynamicObjectCollection changeEntry = changeBill.getDynamicObjectCollection("entryentity");
            try {
                // The snapshot text is gzip-uncompressed as UTF-8, and the result is deserialized
                // from Base64 into a DynamicObject.
                String uncompress = GzipUtils.uncompress(srcBillInfo, "UTF-8");
                DynamicObject oldBill = (DynamicObject)SerializationUtils.deSerializeFromBase64(uncompress);

                // Fields and entries not named in the change rows keep their current values on the
                // archive.
                copyValue(oldBill, srcBill, changeEntry);
                srcBill.set("archivestatus", ArchivesStatusEnum.CHANGING.getValue());
                oldBillList.add(srcBill);
            } catch (IOException e) {
                // The IOException is rethrown as a business exception before the save, so no
                // archive in the batch is saved.
                throw new KDBizException(e.getMessage());
            }
            long billId = changeBill.getLong("id");
            // 用变更单保存的旧附件还原档案附件
            boolean oldAttColExist = AttachmentHelper.existsAttachement("tmbrm_finorg_archives", srcBillPk,"attachmentpanelap");
            // Existing attachments are deleted first, so the copy below replaces the panel instead
            // of adding to it.
            if(oldAttColExist){
                AttachmentHelper.deleteAttachements("tmbrm_finorg_archives", srcBillPk,"attachmentpanelap");
            }
            // If the change bill kept no old attachments, the panel stays empty after the delete
            // above.
            if(AttachmentHelper.existsAttachement("tmbrm_archives_chg", billId, "oldattachmentpanel")){
                AttachmentHelper.copyAttachment("tmbrm_archives_chg", billId, "oldattachmentpanel",
                        "tmbrm_finorg_archives",srcBillPk,"attachmentpanelap" );
            }
            // This is the same replace step as above, for the second panel attachmentpanelap1.
            boolean oldAttCol2Exist = AttachmentHelper.existsAttachement("tmbrm_finorg_archives", srcBillPk,"attachmentpanelap1");
            if(EmptyUtil.isNoEmpty(oldAttCol2Exist)){
                AttachmentHelper.deleteAttachements("tmbrm_finorg_archives", srcBillPk,"attachmentpanelap1");
            }
            if(AttachmentHelper.existsAttachement("tmbrm_archives_chg", billId, "oldrelattachmentpanel")){
                AttachmentHelper.copyAttachment("tmbrm_archives_chg", billId, "oldrelattachmentpanel",
                        "tmbrm_finorg_archives",srcBillPk,"attachmentpanelap1" );
            }
        }
        // A single save covers every archive restored in the loop.
        SaveServiceHelper.save(oldBillList.toArray(new DynamicObject[0]));

    }

    private void delChangeHistory(long srcBillPk, String srcBillType) {
        // The helper gets the history table and entity names for archive change history.
        BillChangeHistoryHelper.genDelChangeHistory(srcBillPk, srcBillType,
                "t_tmbrm_arch_chghistory","tmbrm_archives_chghistory");
    }

    /**
     * Empty because beforeProcess already did the restore and saved it.
     */
    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {

    }

    /**
     * A row with a blank entryname copies one field. A row with an entryname rebuilds that whole
     * entry once. For example, rows (a,""), (b,"e1"), (c,"e1") copy field a, rebuild e1, then skip
     * the second e1 row.
     */
    private void copyValue(DynamicObject fromBill, DynamicObject toBill, DynamicObjectCollection changeEntry){
        // 分录去重仅针对当前单据
        entryList.clear();
        for (DynamicObject row : changeEntry){
            String fieldName = row.getString("fieldname");
            String entryName = row.getString("entryname").trim();
            if(EmptyUtil.isNoEmpty(entryName)){
                if(entryList.contains(entryName)){
                    continue;
                }
                // The target entry is cleared before the rebuild, so rows added by the change
                // disappear.
                toBill.getDynamicObjectCollection(entryName).clear();
                DynamicObjectCollection oldEntry = fromBill.getDynamicObjectCollection(entryName);
                for (DynamicObject oldRow : oldEntry){
                    DynamicObject newRow = toBill.getDynamicObjectCollection(entryName).addNew();
                    for (IDataEntityProperty property : oldRow.getDataEntityType().getProperties()){
                        // Only properties that also exist on the target row type are copied.
                        if(newRow.getDataEntityType().getProperties().containsKey(property.getName())){
                            newRow.set(property, oldRow.get(property));
                        }
                    }
                    // The row id is set from the snapshot row, so restored rows keep their
                    // original ids.
                    newRow.set("id", oldRow.get("id"));
                }
                entryList.add(entryName);
            }else{
                // The field value is copied as it stands in the snapshot, including null.
                toBill.set(fieldName, fromBill.get(fieldName));
            }
        }


    }
}
