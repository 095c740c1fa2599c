/*
 * Reads, deletes and copies the attachments of one attachment panel of a bill, through the
 * platform's attachment service.
 */
package kd.tmc.tmbrm.common.helper;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AttachmentHelper {

    public static boolean existsAttachement(String formId, Object pkId, String panel) {
        return EmptyUtil.isNoEmpty(AttachmentServiceHelper.getAttachments(formId, pkId, panel));
    }

    public static void deleteAttachements(String formId, Object pkId, String panel) {
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments(formId, pkId, panel)) {
            AttachmentServiceHelper.remove(formId, pkId, attachment.get("uid"));
        }
    }

    /**
     * Uploads to the target panel a copy of each attachment of the source panel.
     */
    public static void copyAttachment(String srcFormId, Object srcPkId, String srcPanel,
                                      String tgtFormId, Object tgtPkId, String tgtPanel) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(srcFormId, srcPkId, srcPanel);
        AttachmentServiceHelper.upload(tgtFormId, tgtPkId, tgtPanel, attachments);
    }
}
