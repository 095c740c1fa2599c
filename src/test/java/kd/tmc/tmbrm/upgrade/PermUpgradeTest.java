/*
 * The permission upgrades give roles that hold an old permission item the new one,
 * once.
 */
package kd.tmc.tmbrm.upgrade;

import static kd.tmc.tmbrm.Fixture.record;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.tmc.tmbrm.business.upgrade.EvalReportPermUpgrade;
import kd.tmc.tmbrm.business.upgrade.TmbrmExportPermUpgradeService;
import standin.Store;

class PermUpgradeTest {
    /**
     * The permission item id that the export upgrade copies from.
     */
    private static final String QUERY = "47150e89000000ac";

    @BeforeEach
    void setUp() {
        Store.clear();
    }

    /**
     * One permission row per role, form and item.
     */
    private static void grant(String role, String form, String item) {
        record("standin_roleperm", "role", role, "form", form, "permitem", item);
    }

    /**
     * Counts the rows that match role, form and item all at once; a count of 1 after the upgrade
     * shows no duplicate was added.
     */
    private static int count(String role, String form, String item) {
        return Store.load("standin_roleperm", new QFilter("role", "=", role), new QFilter("form", "=", form),
                new QFilter("permitem", "=", item)).size();
    }

    @Test
    void evalReportUpgradeGivesTheNewItemsToHoldersOfTheOldOnes() {
        grant("viewer", "tmbrm_eval_report", QUERY);
        grant("auditor", "tmbrm_eval_report", "36X7+5G4Z6WK");
        grant("itemuser", "tmbrm_evaluationitem", QUERY);
        grant("itemuser", "tmbrm_evaluationitemclass", QUERY);

        new EvalReportPermUpgrade().afterExecuteSqlWithResult("1", "1", "tmbrm", null);

        // viewer held QUERY on the eval report and gains both 36X7+5G4Z6WK and 36X70XK1CW20.
        assertEquals(1, count("viewer", "tmbrm_eval_report", "36X7+5G4Z6WK"));
        assertEquals(1, count("viewer", "tmbrm_eval_report", "36X70XK1CW20"));
        // auditor already held 36X7+5G4Z6WK, but that alone does not earn 36X70XK1CW20.
        assertEquals(0, count("auditor", "tmbrm_eval_report", "36X70XK1CW20"));
        // itemuser's QUERY row on the item class is still single.
        assertEquals(1, count("itemuser", "tmbrm_evaluationitemclass", QUERY));
        // The 4 grants plus viewer's 2 new items make 6.
        assertEquals(6, Store.load("standin_roleperm").size());
    }

    @Test
    void exportUpgradeGivesExportToHoldersOfQuery() {
        String export = "4730fc9f000004ae";
        grant("viewer", "tmbrm_evalute_task", QUERY);
        grant("exporter", "tmbrm_eval_schedule", export);
        grant("both", "tmbrm_eval_report", QUERY);
        grant("both", "tmbrm_eval_report", export);

        new TmbrmExportPermUpgradeService().afterExecuteSqlWithResult("1", "1", "tmbrm", null);

        assertEquals(1, count("viewer", "tmbrm_evalute_task", export));
        // The copy runs one way only: holding the export item gives no QUERY.
        assertEquals(0, count("exporter", "tmbrm_eval_schedule", QUERY));
        // both already had the export item, so it is not added twice.
        assertEquals(1, count("both", "tmbrm_eval_report", export));
        // The 4 grants plus viewer's new export item make 5.
        assertEquals(5, Store.load("standin_roleperm").size());
    }
}
