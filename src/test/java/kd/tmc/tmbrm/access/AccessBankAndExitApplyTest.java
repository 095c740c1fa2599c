/*
 * Save, delete and exit of access banks, and save, audit, un-audit and delete of exit
 * applications, with the duplicate rules they rest on.
 */
package kd.tmc.tmbrm.access;

import static kd.tmc.tmbrm.Fixture.load;
import static kd.tmc.tmbrm.Fixture.record;
import static kd.tmc.tmbrm.Fixture.row;
import static kd.tmc.tmbrm.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.tmbrm.Fixture;
import standin.Store;

class AccessBankAndExitApplyTest {
    /**
     * One shared bank setting for every bank built by bank(), so two such banks differ in their
     * duplicate key only by country and status.
     */
    private DynamicObject bankSetting;
    /**
     * Country CN, reused so that a second bank with the same setting and country can be built as a
     * duplicate.
     */
    private DynamicObject china;

    @BeforeEach
    void setUp() {
        // Each test starts from an empty store, so banks left by an earlier test cannot be counted
        // as duplicates.
        Store.clear();
        bankSetting = record("bd_bankcgsetting");
        china = record("bd_country", "number", "CN");
    }

    /**
     * An existing access bank under the shared setting. A null country is kept as its own key
     * value, which the duplicate tests rely on.
     */
    private DynamicObject bank(String number, DynamicObject country, String status) {
        return record("tmbrm_access_bank", "number", number, "banksetting", bankSetting, "accesscountry", country,
                "accessstatus", status);
    }

    /**
     * Saves through the operation service with a fresh option. The tests expect one message for
     * each refused bank and nothing for the banks that are saved.
     */
    private static OperationResult save(DynamicObject... banks) {
        return TmcOperateServiceHelper.execOperate("save", "tmbrm_access_bank", banks, OperateOption.create());
    }

    /**
     * Reloads the bank from the store, so the status read is the one the operation wrote and not
     * the one on the object passed in.
     */
    private static String status(DynamicObject bank) {
        return load("tmbrm_access_bank", bank.getPkValue()).getString("accessstatus");
    }

    /**
     * Every apply built here has bill number TC-1 and status A, and holds one entryentity row per
     * bank. Messages from two such applies therefore carry the same TC-1 prefix.
     */
    private static DynamicObject exitApply(DynamicObject... banks) {
        DynamicObject exitApply = Fixture.bill("tmbrm_exit_apply", "billno", "TC-1", "billstatus", "A");
        for (DynamicObject bank : banks) {
            row(exitApply, "entryentity", "accessbank", bank);
        }
        // Stored so that the apply has a pk for the later load and delete calls.
        Store.save(exitApply);
        return exitApply;
    }

    @Test
    void saveRefusesASecondBankOfTheSameSettingAndCountry() {
        bank("ZRH-1", china, "accessed");
        // Same setting and same country as ZRH-1, so the save is refused and the message names the
        // existing number.
        DynamicObject second = Fixture.bill("tmbrm_access_bank", "banksetting", bankSetting, "accesscountry", china);

        OperationResult result = save(second);

        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessages().get(0).endsWith("保存失败，已存在相同准入行清单（编码：ZRH-1）。"));
        // The refused bank was not stored; only ZRH-1 remains.
        assertEquals(1, Store.load("tmbrm_access_bank").size());
    }

    @Test
    void duplicateKeyCountsTheCountryAndLeavesExitedBanksOut() {
        // Keys here are setting plus country, and ZRH-1 has no country. Only withoutCountry
        // matches it. withChina differs by country. likeExited matches only ZRH-2, which is exited
        // and is not counted. withoutSetting has no setting.
        bank("ZRH-1", null, "accessed");
        DynamicObject exited = bank("ZRH-2", record("bd_country", "number", "SG"), "exited");
        DynamicObject withoutCountry = Fixture.bill("tmbrm_access_bank", "banksetting", bankSetting);
        DynamicObject withChina = Fixture.bill("tmbrm_access_bank", "banksetting", bankSetting, "accesscountry", china);
        DynamicObject likeExited = Fixture.bill("tmbrm_access_bank", "banksetting", bankSetting,
                "accesscountry", exited.get("accesscountry"));
        DynamicObject withoutSetting = Fixture.bill("tmbrm_access_bank", "accesscountry", china);

        OperationResult result = save(withoutCountry, withChina, likeExited, withoutSetting);

        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessages().get(0).contains("ZRH-1"));
        // A null pk shows that the refused bank never got an id.
        assertNull(withoutCountry.getPkValue());
        assertNotNull(load("tmbrm_access_bank", withChina.getPkValue()));
        assertNotNull(load("tmbrm_access_bank", likeExited.getPkValue()));
        assertNotNull(load("tmbrm_access_bank", withoutSetting.getPkValue()));
    }

    @Test
    void deleteRefusesLinkedBanks() {
        DynamicObject linked = bank("ZRH-1", china, "accessed");
        // A filled exitapplybillno marks the bank as linked to an exit apply; saving it again puts
        // the link into the store.
        linked.set("exitapplybillno", "TC-1");
        Store.save(linked);
        DynamicObject free = bank("ZRH-2", null, "accessed");

        // Deleting both banks refuses only the linked one, with one message, and still removes the
        // free one.
        OperationResult result = run("tmbrm_access_bank", "delete", linked, free);

        assertEquals(1, result.getMessages().size());
        assertNotNull(load("tmbrm_access_bank", linked.getPkValue()));
        assertNull(load("tmbrm_access_bank", free.getPkValue()));
    }

    @Test
    void exitPassesOnlyAccessedBanks() {
        assertTrue(run("tmbrm_access_bank", "exit", bank("ZRH-1", china, "accessed")).isSuccess());
        // A bank already in the exiting state cannot be exited again; only an accessed bank
        // passes.
        assertFalse(run("tmbrm_access_bank", "exit", bank("ZRH-2", null, "exiting")).isSuccess());
    }

    @Test
    void exitApplySaveMarksItsBanksExiting() {
        DynamicObject accessBank = bank("ZRH-1", china, "accessed");

        assertTrue(run("tmbrm_exit_apply", "save", exitApply(accessBank)).isSuccess());

        // The save writes both the exiting status and the apply's bill number onto each bank in
        // its rows.
        assertEquals("exiting", status(accessBank));
        assertEquals("TC-1", load("tmbrm_access_bank", accessBank.getPkValue()).getString("exitapplybillno"));
    }

    @Test
    void exitApplyAuditMarksItsBanksExited() {
        DynamicObject accessBank = bank("ZRH-1", china, "exiting");
        DynamicObject exitApply = exitApply(accessBank);

        assertTrue(run("tmbrm_exit_apply", "audit", exitApply).isSuccess());

        assertEquals("exited", status(accessBank));
        // Audit moves the bank from exiting to exited and the apply itself to status C.
        assertEquals("C", load("tmbrm_exit_apply", exitApply.getPkValue()).getString("billstatus"));
    }

    @Test
    void exitApplyUnauditMarksItsBanksExitingAgain() {
        DynamicObject accessBank = bank("ZRH-1", china, "exited");

        assertTrue(run("tmbrm_exit_apply", "unaudit", exitApply(accessBank)).isSuccess());

        // Un-audit reverses audit: exited goes back to exiting.
        assertEquals("exiting", status(accessBank));
    }

    @Test
    void exitApplyDeleteRestoresItsBanksUnlessAnotherLiveBankIsAlike() {
        DynamicObject accessBank = bank("ZRH-1", china, "exiting");
        DynamicObject withoutSetting = record("tmbrm_access_bank", "number", "ZRH-4", "accessstatus", "exiting");
        DynamicObject exitApply = exitApply(accessBank, withoutSetting);
        DynamicObject alikeBank = bank("ZRH-2", null, "exiting");
        DynamicObject refused = exitApply(alikeBank);
        // ZRH-3 is live (accessed) with the shared setting and no country, the same key as
        // alikeBank. Deleting the second apply is therefore refused in favour of ZRH-3. The first
        // apply's banks have no live match, so they go back to accessed.
        bank("ZRH-3", null, "accessed");

        OperationResult result = run("tmbrm_exit_apply", "delete", exitApply, refused);

        // Both applies are TC-1, so the single message does not say which one failed. The banks'
        // states show that it was the second.
        assertEquals("[TC-1: 删除失败，已存在相同准入行清单（编码：ZRH-3）。]", result.getMessages().toString());
        assertNull(load("tmbrm_exit_apply", exitApply.getPkValue()));
        assertEquals("accessed", status(accessBank));
        assertEquals("accessed", status(withoutSetting));
        // Restoring a bank clears its link to a single space, not to null or an empty string.
        assertEquals(" ", load("tmbrm_access_bank", accessBank.getPkValue()).getString("exitapplybillno"));
        assertEquals("exiting", status(alikeBank));
    }
}
