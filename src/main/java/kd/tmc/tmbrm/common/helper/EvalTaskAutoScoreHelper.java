/*
 * Scores the auto-scored items of an evaluation task. Row i of the task's evaluation proposal is
 * the item of column item<i>. For each task row, the indicator is the proposal's quota figure of
 * the row institution's co-data record (zero when there is none). An item whose auto-score
 * proposal scores by condition from a quota takes the score of the first range row that holds the
 * indicator (lower bound in, upper bound out), else of the remaining-others row, capped at the
 * item's maximum score; with no match its column is left as it is. Each row then records the
 * scored items in detailscore_tag and the sum of its item columns in totalscore.
 */
package kd.tmc.tmbrm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AutoScoreConditionExpEnum;
import kd.tmc.tmbrm.common.enums.AutoScoreValueSourceEnum;
import kd.tmc.tmbrm.common.enums.ScoreWayEnum;

public class EvalTaskAutoScoreHelper {

    public static void autoScore(DynamicObject task) {
        DynamicObject proposal = task.getDynamicObject("schedule.evaluateproposal");
        if (EmptyUtil.isEmpty(proposal)) {
            return;
        }
        DynamicObjectCollection items = proposal.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : task.getDynamicObjectCollection("entryentity")) {
            DynamicObject[] coDatas = BusinessDataServiceHelper.load("tmbrm_finorg_codata", "id,finorg",
                    new QFilter[]{new QFilter("finorg", "=", row.getLong("finorg.id"))});
            StringBuilder detail = new StringBuilder();
            BigDecimal totalScore = BigDecimal.ZERO;
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i).getDynamicObject("evaluationitem");
                DynamicObject autoScore = item == null ? null : item.getDynamicObject("autoscoreproposal");
                if (autoScore != null && ScoreWayEnum.CONDITION.getValue().equals(autoScore.getString("scoreway"))
                        && AutoScoreValueSourceEnum.QUOTA.getValue().equals(autoScore.getString("valuesource"))) {
                    BigDecimal value = coDatas.length == 0 ? BigDecimal.ZERO : coDatas[0].getBigDecimal(autoScore.getString("quota"));
                    BigDecimal score = conditionScore(autoScore.getDynamicObjectCollection("conditionentry"), value);
                    if (score != null) {
                        score = score.min(item.getBigDecimal("maxscore"));
                        row.set("item" + i, score);
                        detail.append(detail.length() == 0 ? "" : ",").append('"').append(item.getString("number"))
                                .append("\":{\"value\":").append(value.toPlainString())
                                .append(",\"score\":").append(score.toPlainString()).append('}');
                    }
                }
                totalScore = totalScore.add(row.getBigDecimal("item" + i));
            }
            row.set("detailscore_tag", "{" + detail + "}");
            row.set("totalscore", totalScore);
        }
    }

    private static BigDecimal conditionScore(DynamicObjectCollection conditions, BigDecimal value) {
        BigDecimal othersScore = null;
        for (DynamicObject condition : conditions) {
            String conditionExp = condition.getString("conditionexp");
            if (AutoScoreConditionExpEnum.LARGE_EQUALS_LESS.getValue().equals(conditionExp)
                    && value.compareTo(condition.getBigDecimal("numvalue1")) >= 0
                    && value.compareTo(condition.getBigDecimal("numvalue2")) < 0) {
                return condition.getBigDecimal("score");
            }
            if (AutoScoreConditionExpEnum.OTHERS.getValue().equals(conditionExp) && othersScore == null) {
                othersScore = condition.getBigDecimal("score");
            }
        }
        return othersScore;
    }
}
