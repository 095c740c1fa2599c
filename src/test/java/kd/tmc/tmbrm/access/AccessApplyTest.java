/*
 * Submit, audit, un-audit and generate access banks for access applications, and the
 * rules they rest on.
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

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.tmc.tmbrm.Fixture;
import standin.Store;

class AccessApplyTest {
    private DynamicObject codeRule;
    private DynamicObject company;
    private DynamicObject bankType;
    private DynamicObject newType;
    private DynamicObject china;
    private DynamicObject singapore;

    @BeforeEach
    void setUp() {
        // Each test starts from an emptied store, so stored bills, links and code-rule sequences
        // never carry over between tests.
        Store.clear();
        // This rule numbers access banks. With seq 0, the first two banks generated are ZRH-0001
        // and ZRH-0002, as the audit and generate tests expect. Deleting it makes audit refuse.
        codeRule = record("standin_coderule", "entity", "tmbrm_access_bank", "prefix", "ZRH-", "seq", 0L);
        company = record("bos_org");
        // These are the tmbrm parameters of this company. With both flags on, audit pushes an
        // archive and generates access banks, while a company without them gets no banks.
        record("standin_appparam", "app", "tmbrm", "org", company, "autogenrecord", true, "autogenaccessbank", true);
        bankType = record("bd_finorgtype", "number", "bank");
        // Business type "new" is AccessBusiTypeEnum.NEW. The tests that use a "change" type show
        // that such bills are audited but get no generated banks.
        newType = record("tmbrm_accesstype", "businesstype", "new", "accessbycountry", true);
        // Two countries let an application name two of them and so get two access banks.
        china = record("bd_country", "number", "CN");
        singapore = record("bd_country", "number", "SG");
    }

    private DynamicObject apply(String billNo, String status, DynamicObject accessType, DynamicObject company,
                                DynamicObject... countries) {
        DynamicObject apply = Fixture.bill("tmbrm_access_apply", "billno", billNo, "billstatus", status,
                "company", company, "finorgtype", bankType, "banksetting", record("bd_bankcgsetting"), "accesstype", accessType);
        for (DynamicObject country : countries) {
            // There is one accesscountry row per country, read through fbasedataid. With no
            // countries, the generated bank has no country.
            row(apply, "accesscountry", "fbasedataid", country);
        }
        Store.save(apply);
        return apply;
    }

    /** A new-type application of a non-bank institution, which has no bank setting. */
    private DynamicObject nonBankApply(String billNo, String status) {
        DynamicObject apply = apply(billNo, status, newType, company, china);
        // The bill saved by apply is changed in place and saved again. The bank setting that apply
        // made stays in the store, linked to nothing.
        apply.set("finorgtype", record("bd_finorgtype", "number", "nonbank"));
        apply.set("banksetting", null);
        Store.save(apply);
        return apply;
    }

    private static List<DynamicObject> banksOf(DynamicObject apply) {
        // Generated banks are found by accessapplybillno, which holds the application's billno, so
        // bill numbers must differ within a test.
        return Store.load("tmbrm_access_bank", new QFilter("accessapplybillno", "=", apply.getString("billno")));
    }

    private static String status(DynamicObject apply) {
        // Read from the store, since run passes only ids to the operation; the status it writes
        // shows in the stored bill, not in the object held here.
        return load("tmbrm_access_apply", apply.getPkValue()).getString("billstatus");
    }

    @Test
    void submitRefusesIncompleteAndDuplicateBillsAndSubmitsGoodOnes() {
        // A1 lacks a bank setting while its institution type is bank. A5 below also lacks one but
        // is a non-bank, and it passes.
        DynamicObject noBankSetting = apply("A1", "A", record("tmbrm_accesstype", "businesstype", "change"), company);
        noBankSetting.set("banksetting", null);
        Store.save(noBankSetting);
        DynamicObject duplicate = apply("A2", "A", newType, company, china);
        // This accessed bank has A2's bank setting and China, the same bankSettingId_countryId key
        // that A2 builds, so A2 is a duplicate naming ZRH-9.
        record("tmbrm_access_bank", "number", "ZRH-9", "banksetting", duplicate.get("banksetting"),
                "accesscountry", china, "accessstatus", "accessed");
        DynamicObject noInfo = apply("A3", "A", newType, company, china);
        noInfo.set("entersurvey", true);
        noInfo.set("enteraccesseval", true);
        // Both info flags are on and only the evaluation date is set, so A3 gets three messages:
        // survey date, survey content and evaluation result.
        noInfo.set("evaldate", "2026-01-05");
        Store.save(noInfo);
        DynamicObject good = apply("A4", "A", newType, company, china);
        DynamicObject nonBank = nonBankApply("A5", "A");

        OperationResult result = run("tmbrm_access_apply", "submit", noBankSetting, duplicate, noInfo, good, nonBank);

        assertFalse(result.isSuccess());
        assertTrue(result.getMessages().contains("A1: 请选择银行类别。"));
        assertTrue(result.getMessages().contains("A2: 提交失败：已存在相同准入行清单（编码：ZRH-9），请检查。"));
        assertEquals(3, result.getMessages().stream().filter(m -> m.startsWith("A3:")).count());
        assertTrue(result.getMessages().contains("A3: 请填写“准入评价结果”。"));
        // One refused bill fails the whole result, yet the good and non-bank bills are still
        // submitted to B while refused ones stay in A.
        assertEquals("A", status(noInfo));
        assertEquals("B", status(good));
        assertEquals("B", status(nonBank));
    }

    @Test
    void auditPushesArchiveAndGeneratesAccessBanks() {
        // Archives have their own code rule, so the single pushed archive is numbered DA-0001.
        record("standin_coderule", "entity", "tmbrm_finorg_archives", "prefix", "DA-", "seq", 0L);
        DynamicObject apply = apply("A1", "B", newType, company, china, singapore);
        // This type needs a survey and no survey info is entered, so the audit of A2 is refused
        // and it stays in B.
        DynamicObject surveyNeeded = apply("A2", "B", record("tmbrm_accesstype", "businesstype", "new", "survey", true), company);

        OperationResult result = run("tmbrm_access_apply", "audit", apply, surveyNeeded);

        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessages().get(0).startsWith("A2: 审核失败。当前准入申请需调研考察"));
        assertEquals("B", status(surveyNeeded));
        DynamicObject audited = load("tmbrm_access_apply", apply.getPkValue());
        assertEquals("C", audited.getString("billstatus"));
        // Two countries give two banks, numbered by the code rule and joined with the full-width
        // semicolon.
        assertEquals("ZRH-0001；ZRH-0002", audited.getString("accessbanklistnum"));
        List<DynamicObject> archives = Store.load("tmbrm_finorg_archives");
        assertEquals(1, archives.size());
        assertEquals("DA-0001", archives.get(0).getString("billno"));
        assertEquals(apply.getLong("banksetting.id"), archives.get(0).getLong("finorg.id"));
        // Exactly one link row has the application as its source, pointing to the pushed archive.
        assertEquals(1, Store.load("standin_botplink", new QFilter("srcid", "=", apply.getPkValue())).size());
        assertEquals(2, banksOf(apply).size());
    }

    @Test
    void auditFollowUpsDependOnCompanyParametersAndExistingArchive() {
        DynamicObject plainCompany = record("bos_org");
        // plainCompany has no tmbrm parameters, so its application is audited but gets no access
        // banks.
        DynamicObject withoutParameters = apply("A1", "B", newType, plainCompany, china);
        DynamicObject archived = apply("A2", "B", newType, company);
        // An audited archive already exists for A2's bank setting. A2 has no countries, so it gets
        // one bank without a country.
        record("tmbrm_finorg_archives", "finorg", archived.get("banksetting"), "billstatus", "C");
        DynamicObject otherType = apply("A3", "B", record("tmbrm_accesstype", "businesstype", "change"), company);
        DynamicObject nonBank = nonBankApply("A4", "B");

        assertTrue(run("tmbrm_access_apply", "audit", withoutParameters, archived, otherType, nonBank).isSuccess());

        // The count is the archive recorded above plus exactly one pushed by this audit.
        assertEquals(2, Store.load("tmbrm_finorg_archives").size());
        assertTrue(banksOf(withoutParameters).isEmpty());
        assertEquals(1, banksOf(archived).size());
        assertNull(banksOf(archived).get(0).get("accesscountry"));
        assertTrue(banksOf(otherType).isEmpty());
        // A change-type application gets no banks but is still audited to C.
        assertEquals("C", status(otherType));
        // The non-bank application still gets its one bank, for China.
        assertEquals(1, banksOf(nonBank).size());
    }

    @Test
    void auditRefusesWithoutCodeRuleOrWithDuplicates() {
        DynamicObject duplicate = apply("A1", "B", newType, company, china);
        // An exiting bank still blocks, since the duplicate lookup leaves out only exited banks.
        record("tmbrm_access_bank", "number", "ZRH-7", "banksetting", duplicate.get("banksetting"),
                "accesscountry", china, "accessstatus", "exiting");
        // Without the access-bank code rule, audit gives the code-rule message first and the
        // duplicate message second.
        Store.delete("standin_coderule", Collections.singleton(codeRule.getPkValue()));

        OperationResult result = run("tmbrm_access_apply", "audit", duplicate);

        assertEquals(2, result.getMessages().size());
        assertTrue(result.getMessages().get(0).contains("请先配置准入行清单的编码规则"));
        assertTrue(result.getMessages().get(1).contains("已存在相同准入行清单（编码：ZRH-7）"));
        assertEquals("B", status(duplicate));
    }

    @Test
    void unauditDeletesSavedArchivesAndReopensTheBill() {
        DynamicObject apply = apply("A1", "C", newType, company);
        // A saved (A) and an audited (C) archive are both linked below to the application.
        DynamicObject savedArchive = record("tmbrm_finorg_archives", "billno", "DA-1", "billstatus", "A");
        DynamicObject auditedArchive = record("tmbrm_finorg_archives", "billno", "DA-2", "billstatus", "C");
        record("standin_botplink", "srcentity", "tmbrm_access_apply", "srcid", apply.getPkValue(),
                "tgtentity", "tmbrm_finorg_archives", "tgtid", savedArchive.getPkValue());
        record("standin_botplink", "srcentity", "tmbrm_access_apply", "srcid", apply.getPkValue(),
                "tgtentity", "tmbrm_finorg_archives", "tgtid", auditedArchive.getPkValue());

        assertTrue(run("tmbrm_access_apply", "unaudit", apply).isSuccess());

        // Unaudit returns the bill to A, deletes the saved archive and leaves the audited one in
        // C.
        assertEquals("A", status(apply));
        assertNull(load("tmbrm_finorg_archives", savedArchive.getPkValue()));
        assertEquals("C", load("tmbrm_finorg_archives", auditedArchive.getPkValue()).getString("billstatus"));
    }

    @Test
    void unauditRefusesBillsWithGeneratedData() {
        DynamicObject apply = apply("A1", "C", newType, company);
        // The bill carries three kinds of generated data: an existing institution numbered FI-1, a
        // generated access bank list and, below, a submitted (B) linked archive.
        apply.set("finorgnumber", "FI-1");
        apply.set("isgenaccessbanklist", true);
        apply.set("accessbanklistnum", "ZRH-0001");
        Store.save(apply);
        record("bd_finorginfo", "number", "FI-1");
        DynamicObject archive = record("tmbrm_finorg_archives", "billno", "DA-1", "billstatus", "B");
        record("standin_botplink", "srcentity", "tmbrm_access_apply", "srcid", apply.getPkValue(),
                "tgtentity", "tmbrm_finorg_archives", "tgtid", archive.getPkValue());

        OperationResult result = run("tmbrm_access_apply", "unaudit", apply);

        // There are three messages, the third naming archive DA-1. The bill stays in C and the
        // archive is kept.
        assertEquals(3, result.getMessages().size());
        assertTrue(result.getMessages().get(2).contains("档案编号：DA-1"));
        assertEquals("C", status(apply));
        assertNotNull(load("tmbrm_finorg_archives", archive.getPkValue()));
    }

    @Test
    void generateAccessBankMakesOneBankPerCountryForAuditedBills() {
        DynamicObject apply = apply("A1", "C", newType, company, china, singapore);
        DynamicObject notAudited = apply("A2", "B", newType, company, china);
        // Only audited bills qualify. A2 in B gets one refusal message and no banks.
        DynamicObject nonBank = nonBankApply("A3", "C");

        OperationResult result = run("tmbrm_access_apply", "genaccessbank", apply, notAudited, nonBank);

        assertEquals(1, result.getMessages().size());
        assertTrue(result.getMessages().get(0).startsWith("A2: 只有同时满足如下条件的准入申请"));
        List<DynamicObject> banks = banksOf(apply);
        assertEquals(2, banks.size());
        // The first stored bank has China, the first accesscountry row, and each bank starts
        // accessed.
        assertEquals(china.getPkValue(), banks.get(0).get("accesscountry.id"));
        assertEquals("accessed", banks.get(1).getString("accessstatus"));
        DynamicObject generated = load("tmbrm_access_apply", apply.getPkValue());
        assertTrue(generated.getBoolean("isgenaccessbanklist"));
        assertEquals("ZRH-0001；ZRH-0002", generated.getString("accessbanklistnum"));
        assertTrue(banksOf(notAudited).isEmpty());
        // The audited non-bank bill gets its one bank here too.
        assertEquals(1, banksOf(nonBank).size());
    }
}
