// Stand-in for the platform's attachment service over standin_attachment records (formid, pkid,
// attachkey, name, url, uid).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class AttachmentServiceHelper {
    private static final String FORM = "standin_attachment";

    public static List<Map<String, Object>> getAttachments(String form, Object pk, String panel) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject record : Store.load(FORM, new QFilter("formid", "=", form), new QFilter("pkid", "=", pk),
                new QFilter("attachkey", "=", panel))) {
            Map<String, Object> attachment = new HashMap<>();
            attachment.put("name", record.get("name"));
            attachment.put("url", record.get("url"));
            attachment.put("uid", record.get("uid"));
            attachments.add(attachment);
        }
        return attachments;
    }

    public static void remove(String form, Object pk, Object uid) {
        Store.load(FORM, new QFilter("formid", "=", form), new QFilter("pkid", "=", pk), new QFilter("uid", "=", uid))
                .forEach(r -> Store.delete(FORM, Collections.singleton(r.getPkValue())));
    }

    public static void upload(String form, Object pk, String panel, List<Map<String, Object>> attachments) {
        for (Map<String, Object> attachment : attachments) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(FORM);
            record.set("formid", form);
            record.set("pkid", pk);
            record.set("attachkey", panel);
            record.set("name", attachment.get("name"));
            record.set("url", attachment.get("url"));
            record.set("uid", UUID.randomUUID().toString());
            Store.save(record);
        }
    }
}
