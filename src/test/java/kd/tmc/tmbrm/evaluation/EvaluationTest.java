/*
 * Automatic scoring of evaluation tasks from the co-data, and the save validators of
 * auto-score proposals and evaluation items.
 */
package kd.tmc.tmbrm.evaluation;

import static kd.tmc.tmbrm.Fixture.bill;
import static kd.tmc.tmbrm.Fixture.load;
import static kd.tmc.tmbrm.Fixture.record;
import static kd.tmc.tmbrm.Fixture.row;
import static kd.tmc.tmbrm.Fixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import standin.Store;

class EvaluationTest {
    private DynamicObject task;

    private static BigDecimal n(String value) {
        return new BigDecimal(value);
    }

    /**
     * A proposal that scores by condition on the named quota field. Each condition is {expression,
     * numvalue1, numvalue2, score}.
     */
    private static DynamicObject autoScore(String quota, Object[]... conditions) {
        DynamicObject proposal = bill("tmbrm_autoscoreproposal", "scoreway", "condition", "valuesource", "quota", "quota", quota);
        for (Object[] condition : conditions) {
            row(proposal, "conditionentry", "conditionexp", condition[0], "numvalue1", condition[1],
                    "numvalue2", condition[2], "score", condition[3]);
        }
        Store.save(proposal);
        return proposal;
    }

    /**
     * Returns only the messages. An empty list means every record was saved.
     */
    private static List<String> save(String form, DynamicObject... records) {
        return TmcOperateServiceHelper.execOperate("save", form, records, OperateOption.create()).getMessages();
    }

    @BeforeEach
    void setUp() {
        Store.clear();
        // I1 (max 10) scores totaldeposit: [0,100) gives 5, [100,1000) gives 8, anything else
        // gives 2.
        DynamicObject depositItem = record("tmbrm_evaluationitem", "number", "I1", "maxscore", n("10"),
                "autoscoreproposal", autoScore("totaldeposit", new Object[]{"large_equals_less", n("0"), n("100"), n("5")},
                        new Object[]{"large_equals_less", n("100"), n("1000"), n("8")}, new Object[]{"others", null, null, n("2")}));
        // I2 has no auto-score proposal, so its column keeps whatever was typed.
        DynamicObject manualItem = record("tmbrm_evaluationitem", "number", "I2", "maxscore", n("10"));
        // I3 (max 6) scores totalloan: [0,10) gives 9, and it has no others row.
        DynamicObject loanItem = record("tmbrm_evaluationitem", "number", "I3", "maxscore", n("6"),
                "autoscoreproposal", autoScore("totalloan", new Object[]{"large_equals_less", n("0"), n("10"), n("9")}));
        DynamicObject proposal = bill("tmbrm_evaluateproposal");
        // The item order sets the columns: I1 is item0, I2 is item1, I3 is item2.
        Arrays.asList(depositItem, manualItem, loanItem).forEach(item -> row(proposal, "entryentity", "evaluationitem", item));
        Store.save(proposal);
        DynamicObject bank = record("bd_bankcgsetting");
        DynamicObject otherBank = record("bd_bankcgsetting");
        // Co-data for the bank of row 0: deposit 100, loan 5. The other bank has deposit 5000 and
        // loan 10.
        record("tmbrm_finorg_codata", "finorg", bank, "totaldeposit", n("100"), "totalloan", n("5"));
        record("tmbrm_finorg_codata", "finorg", otherBank, "totaldeposit", n("5000"), "totalloan", n("10"));
        task = bill("tmbrm_evalute_task", "billno", "PJ-1", "schedule", record("tmbrm_eval_schedule", "evaluateproposal", proposal));
        // Row 0 has a typed I2 score of 3. Row 1 has a typed I3 score of 1. Row 2 is a bank with
        // no co-data.
        row(task, "entryentity", "finorg", bank, "item1", n("3"));
        row(task, "entryentity", "finorg", otherBank, "item2", n("1"));
        row(task, "entryentity", "finorg", record("bd_bankcgsetting"));
        Store.save(task);
    }

    private DynamicObject scoredRow(int index) {
        return load("tmbrm_evalute_task", task.getPkValue()).getDynamicObjectCollection("entryentity").get(index);
    }

    @Test
    void autoScoreScoresEachRowFromItsCoData() {
        run("tmbrm_evalute_task", "autoscore", task);

        DynamicObject scored = scoredRow(0);
        // A deposit of 100 falls in [100,1000), so the lower bound counts and the score is 8, not
        // 5.
        assertEquals(n("8"), scored.get("item0"));
        assertEquals(n("3"), scored.get("item1"));
        // A loan of 5 in [0,10) would score 9, but I3's max of 6 caps it. The total is 8 + 3 + 6 =
        // 17.
        assertEquals(n("6"), scored.get("item2"));
        assertEquals(n("17"), scored.get("totalscore"));
        // The detail covers only the auto-scored items, with the raw value and the capped score.
        assertEquals("{\"I1\":{\"value\":100,\"score\":8},\"I3\":{\"value\":5,\"score\":6}}", scored.get("detailscore_tag"));
    }

    @Test
    void autoScoreFallsBackToOthersAndLeavesUnmatchedColumns() {
        run("tmbrm_evalute_task", "autoscore", task);

        // A deposit of 5000 matches no range, so I1's others row gives 2.
        assertEquals(n("2"), scoredRow(1).get("item0"));
        // A loan of 10 is not below 10 and I3 has no others row, so the typed 1 stays. The total
        // is 2 + 1 = 3.
        assertEquals(n("1"), scoredRow(1).get("item2"));
        assertEquals(n("3"), scoredRow(1).get("totalscore"));
        // A row with no co-data still gets 5, the score of the deposit range that starts at 0.
        assertEquals(n("5"), scoredRow(2).get("item0"));
        assertNull(scoredRow(2).get("item1"));
    }

    @Test
    void autoScoreProposalSaveRefusesInconsistentRowsByNumber() {
        DynamicObject proposal = bill("tmbrm_autoscoreproposal", "billno", "P1", "scoreway", "condition", "valuesource", "quota");
        // numvalue2 equal to numvalue1 is refused: it has to be strictly greater.
        row(proposal, "conditionentry", "conditionexp", "large_equals_less", "numvalue1", n("5"), "numvalue2", n("5"));
        row(proposal, "conditionentry", "conditionexp", "large_equals_less", "numvalue1", n("1"));
        row(proposal, "conditionentry", "conditionexp", "others");
        // Two others rows give one message for the whole bill, not one per row.
        row(proposal, "conditionentry", "conditionexp", "others");
        // P2 has no condition rows at all.
        DynamicObject empty = bill("tmbrm_autoscoreproposal", "billno", "P2", "scoreway", "condition");

        assertEquals(Arrays.asList("P1: 第1行，“条件”为 “大于等于…小于…”，“数值2”必须大于“数值1”。",
                "P1: 第2行，“条件”为 “大于等于…小于…”，“数值2”为必填。",
                "P1: 保存失败，只允许存在1个“条件”为“剩余其他”的分录。",
                "P2: 按条件取值分录至少有一行记录。"), save("tmbrm_autoscoreproposal", proposal, empty));
        // The two stored proposals are the ones from setUp; neither P1 nor P2 was saved.
        assertEquals(2, Store.load("tmbrm_autoscoreproposal").size());
    }

    @Test
    void evaluationItemSaveRefusesNoMaxScoreOrInvertedRange() {
        // A maxscore of zero is refused.
        DynamicObject noMaxScore = bill("tmbrm_evaluationitem", "number", "I8", "maxscore", n("0"));
        DynamicObject inverted = bill("tmbrm_evaluationitem", "number", "I9", "maxscore", n("5"));
        // A range from 5 to 3 is inverted and refused. good has only scoreto, which is accepted.
        row(inverted, "ruleentry", "scorefrom", n("5"), "scoreto", n("3"));
        DynamicObject good = bill("tmbrm_evaluationitem", "number", "I10", "maxscore", n("5"));
        row(good, "ruleentry", "scoreto", n("3"));

        assertEquals(2, save("tmbrm_evaluationitem", noMaxScore, inverted, good).size());
        // The three items from setUp plus good make 4, so both refused items stayed out.
        assertEquals(4, Store.load("tmbrm_evaluationitem").size());
        assertNull(noMaxScore.getPkValue());
    }
}
