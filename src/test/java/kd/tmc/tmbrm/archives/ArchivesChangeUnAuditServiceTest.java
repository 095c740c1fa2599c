/*
 * Un-auditing an archive change puts the archive back from the snapshot kept on the
 * change bill, with its old attachments, and deletes the change history.
 */
package kd.tmc.tmbrm.archives;

import static kd.tmc.tmbrm.Fixture.load;
import static kd.tmc.tmbrm.Fixture.record;
import static kd.tmc.tmbrm.Fixture.row;
import static kd.tmc.tmbrm.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.tmc.tmbrm.Fixture;
import standin.Store;

class ArchivesChangeUnAuditServiceTest {
    /**
     * The archive as it is after a change: new name and address, status changed, and one contact,
     * Bob.
     */
    private DynamicObject archive;

    @BeforeEach
    void setUp() {
        Store.clear();
        archive = Fixture.bill("tmbrm_finorg_archives", "name", "New Bank", "address", "New Street", "archivestatus", "changed");
        row(archive, "contactentry", "contactname", "Bob");
        Store.save(archive);
    }

    /**
     * An audited change bill (status C) that points to the archive by srcbillpk and srcbilltype
     * and holds the old state in beforechginfo_tag. Its rows list the changed fields: name on the
     * header (entryname " "), and contactname and contactphone in contactentry. Address is not
     * listed.
     */
    private DynamicObject changeBill(String snapshot) {
        DynamicObject changeBill = Fixture.bill("tmbrm_archives_chg", "billno", "BG-1", "billstatus", "C",
                "srcbillpk", archive.getPkValue(), "srcbilltype", "tmbrm_finorg_archives", "beforechginfo_tag", snapshot);
        row(changeBill, "entryentity", "fieldname", "name", "entryname", " ");
        row(changeBill, "entryentity", "fieldname", "contactname", "entryname", "contactentry");
        row(changeBill, "entryentity", "fieldname", "contactphone", "entryname", "contactentry");
        Store.save(changeBill);
        return changeBill;
    }

    /**
     * Encodes a bill in this order: Java serialization, Base64, UTF-8 bytes, gzip, then Base64
     * again. A string not built this way, as in the second test, makes the un-audit throw.
     */
    private static String snapshot(DynamicObject oldBill) throws IOException {
        ByteArrayOutputStream serialized = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
            out.writeObject(oldBill);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(Base64.getEncoder().encodeToString(serialized.toByteArray()).getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(zipped.toByteArray());
    }

    /**
     * One attachment row keyed by form, pk and panel. The url and uid come from the name, so each
     * attachment is distinct.
     */
    private static void attach(String form, Object pk, String panel, String name) {
        record("standin_attachment", "formid", form, "pkid", pk, "attachkey", panel, "name", name, "url", "/" + name, "uid", name);
    }

    private List<Object> attachmentNames(String panel) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tmbrm_finorg_archives", archive.getPkValue(), panel);
        return attachments.stream().map(a -> a.get("name")).collect(Collectors.toList());
    }

    @Test
    void unauditRestoresTheArchiveFromTheSnapshot() throws IOException {
        // The snapshot carries the archive's own id, so restoring overwrites that archive and not
        // a new one.
        DynamicObject oldBill = Fixture.bill("tmbrm_finorg_archives", "id", archive.getPkValue(), "name", "Old Bank", "address", "Old Street");
        row(oldBill, "contactentry", "id", 501L, "contactname", "Ann");
        row(oldBill, "contactentry", "id", 502L, "contactname", "Cid");
        DynamicObject changeBill = changeBill(snapshot(oldBill));
        // new.pdf and new-rel.pdf sit on the archive's two panels, and old.pdf on the change
        // bill's old-attachment panel.
        attach("tmbrm_finorg_archives", archive.getPkValue(), "attachmentpanelap", "new.pdf");
        attach("tmbrm_finorg_archives", archive.getPkValue(), "attachmentpanelap1", "new-rel.pdf");
        attach("tmbrm_archives_chg", changeBill.getPkValue(), "oldattachmentpanel", "old.pdf");
        record("tmbrm_archives_chghistory", "billid", archive.getPkValue());
        // A history of another bill (billid 999), which has to survive the delete.
        DynamicObject otherHistory = record("tmbrm_archives_chghistory", "billid", 999L);

        assertTrue(run("tmbrm_archives_chg", "unaudit", changeBill).isSuccess());

        DynamicObject restored = load("tmbrm_finorg_archives", archive.getPkValue());
        assertEquals("Old Bank", restored.getString("name"));
        // Address is not among the listed fields, so it keeps the new value even though the
        // snapshot holds Old Street.
        assertEquals("New Street", restored.getString("address"));
        // The archive status ends as changing, not as the changed status it had before.
        assertEquals("changing", restored.getString("archivestatus"));
        List<DynamicObject> contacts = restored.getDynamicObjectCollection("contactentry");
        // The contacts are replaced by the snapshot's two rows with their ids, 501 and 502, so Bob
        // is gone.
        assertEquals(2, contacts.size());
        assertEquals(501L, contacts.get(0).getLong("id"));
        assertEquals("Cid", contacts.get(1).getString("contactname"));
        // The first panel ends with only the change bill's old.pdf, and the second panel is
        // emptied.
        assertEquals(1, attachmentNames("attachmentpanelap").size());
        assertEquals("old.pdf", attachmentNames("attachmentpanelap").get(0));
        assertTrue(attachmentNames("attachmentpanelap1").isEmpty());
        // Only the history of the other bill is left.
        assertEquals(1, Store.load("tmbrm_archives_chghistory").size());
        assertEquals(otherHistory.getPkValue(), Store.load("tmbrm_archives_chghistory").get(0).getPkValue());
    }

    @Test
    void unreadableSnapshotFailsAndSavesNoArchive() {
        DynamicObject changeBill = changeBill("not a snapshot");

        assertThrows(KDBizException.class, () -> run("tmbrm_archives_chg", "unaudit", changeBill));

        // The un-audit failed before any save: the archive keeps its new name.
        assertEquals("New Bank", load("tmbrm_finorg_archives", archive.getPkValue()).getString("name"));
    }
}
