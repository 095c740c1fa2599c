/*
 * Blocks saving an evaluation item whose maximum score is not positive or whose scoring rules have
 * an inverted range. getSelector adds the maximum score and the rule-entry bounds so that validate
 * can read them. validate checks each entity's header value once and then each rule row in turn,
 * collecting errors with addErrorMessage instead of throwing.
 */
package kd.tmc.tmbrm.business.validate.model;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.util.EmptyUtil;

public class EvaluationItemSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("maxscore");
        selector.add("ruleentry");
        selector.add("ruleentry.scorefrom");
        selector.add("ruleentry.scoreto");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendData : dataEntity) {
            DynamicObject evaluationItem = extendData.getDataEntity();
            BigDecimal maxScore = evaluationItem.getBigDecimal("maxscore");
            // Zero is invalid as well as negatives: compareTo returns 0 for a score of 0, which
            // meets the <= 0 test.
            if (maxScore.compareTo(BigDecimal.ZERO) <= 0) {
                addErrorMessage(extendData,
                        ResManager.loadKDString("项目最高分值应大于0。该分值取自评分规则中得分的最大值。请检查评分规则分录中的“得分”。",
                                "EvaluationItemSaveValidator_04",
                                "tmc-tmbrm-business", new Object[0]));
            }
            DynamicObjectCollection ruleEntrys = evaluationItem.getDynamicObjectCollection("ruleentry");
            for (DynamicObject ruleEntry : ruleEntrys) {
                BigDecimal fromScore = ruleEntry.getBigDecimal("scorefrom");
                if (EmptyUtil.isEmpty(fromScore)) {
                    // An empty lower bound counts as zero, so a row with only an upper bound of 10
                    // is read as 0 to 10.
                    fromScore = Constants.ZERO;
                }
                BigDecimal toScore = ruleEntry.getBigDecimal("scoreto");
                if (EmptyUtil.isEmpty(toScore)) {
                    toScore = Constants.ZERO;
                }
                // Only a strictly smaller upper bound fails. Equal bounds such as 5 and 5 pass,
                // and a row with both bounds empty becomes 0 and 0 and also passes. Each bad row
                // adds its own error.
                if (toScore.compareTo(fromScore) < 0) {
                    addErrorMessage(extendData,
                            ResManager.loadKDString("同一评分细则中，“数值从（大于等于）”应该小于或等于“数值至（小于）”。",
                                    "EvaluationItemSaveValidator_03",
                                    "tmc-tmbrm-business", new Object[0]));
                }
            }
        }
    }
}
