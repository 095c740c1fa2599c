/*
 * Rejects saving an auto-score proposal whose condition-based scoring rows are inconsistent.
 * getSelector lists the header and entry fields that validate reads. For each entity scored by
 * condition, validate requires at least one condition row. When the value source is the quota one,
 * it also checks every row's numeric bounds and counts the rows whose condition is the
 * remaining-others one. Errors are attached to the entity through addErrorMessage rather than
 * thrown, so every problem in every row is reported in one pass.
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
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.enums.AutoScoreConditionExpEnum;
import kd.tmc.tmbrm.common.enums.AutoScoreValueSourceEnum;
import kd.tmc.tmbrm.common.enums.ScoreWayEnum;

public class AutoScoreProposalSaveValidator extends AbstractTmcBizOppValidator {
    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("scoreway");
        selector.add("conditionentry");
        selector.add("valuesource");
        selector.add("conditionentry.conditionexp");
        selector.add("conditionentry.numvalue1");
        selector.add("conditionentry.numvalue2");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for(ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject autoScoreProposal = dataEntity.getDataEntity();
            String scoreWay = autoScoreProposal.getString("scoreway");
            // 目前只校验按条件取值的
            if (ScoreWayEnum.CONDITION.getValue().equals(scoreWay)) {
                // 条件和取值的类型都需要校验
                DynamicObjectCollection conditionEntry = autoScoreProposal.getDynamicObjectCollection("conditionentry");
                // An entry collection with no rows fails here and skips all of the row checks
                // below.
                if (EmptyUtil.isEmpty(conditionEntry)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString("按条件取值分录至少有一行记录。", "AutoScoreProposalSaveValidator_0", "tmc-tmbrm-business", new Object[0]));
                } else {
                    // 取值从指标中获取，则需要校验条件表达式是否为空或者为剩余其他
                    String valueSource = autoScoreProposal.getString("valuesource");
                    if (AutoScoreValueSourceEnum.QUOTA.getValue().equals(valueSource)) {
                        // index is the 1-based row number shown in messages. It advances for every
                        // row, remaining-others rows included, so the third row is reported as 3
                        // whatever the conditions above it are.
                        int index = 1;
                        /** 剩余其他的数量*/
                        int othersCount = 0;
                        for (DynamicObject condition : conditionEntry) {
                            String conditionExp = condition.getString("conditionexp");
                            if (!AutoScoreConditionExpEnum.OTHERS.getValue().equals(conditionExp)) {
                                // 当条件为“剩余其他”时，不需要校验数值1
                                BigDecimal numValue1 =  condition.getBigDecimal("numvalue1");
                                if (EmptyUtil.isEmpty(numValue1)) {
                                    addErrorMessage(dataEntity, ResManager.loadKDString("第%s行，“条件”为非“剩余其他”，“数值1”为必填。", "TMBRM-E-232604", "tmc-tmbrm-business", new Object[]{index}));
                                }
                                // Only the range condition also needs 数值2. Any other condition
                                // that is not remaining-others stops after the 数值1 check.
                                if (AutoScoreConditionExpEnum.LARGE_EQUALS_LESS.getValue().equals(conditionExp)) {
                                    // 当条件为“大于等于…小于…”时，数值 2 必填且必须大于数值1
                                    BigDecimal numValue2 = condition.getBigDecimal("numvalue2");
                                    if (EmptyUtil.isEmpty(numValue2)) {
                                        addErrorMessage(dataEntity, ResManager.loadKDString("第%s行，“条件”为 “大于等于…小于…”，“数值2”为必填。", "TMBRM-E-625050", "tmc-tmbrm-business", new Object[]{index}));
                                    } else if (numValue2.compareTo(numValue1) <=0) {
                                        // Equal values are rejected as well as smaller ones: 数值1
                                        // of 5 and 数值2 of 5 give compareTo 0, which meets the <= 0
                                        // test, so the range can never be empty.
                                        addErrorMessage(dataEntity, ResManager.loadKDString("第%s行，“条件”为 “大于等于…小于…”，“数值2”必须大于“数值1”。", "TMBRM-E-136704", "tmc-tmbrm-business", new Object[]{index}));
                                    }
                                }
                            } else {
                                // Remaining-others rows skip the numeric checks entirely and are
                                // only counted.
                                othersCount++;
                            }
                            index++;
                        }
                        // Checked once after all rows, so three remaining-others rows produce a
                        // single error, not two.
                        if (othersCount > 1) {
                            addErrorMessage(dataEntity,ResManager.loadKDString("保存失败，只允许存在1个“条件”为“剩余其他”的分录。", "TMBRM-E-765486", "tmc-tmbrm-business", new Object[]{index}));
                        }
                    }
                }
            }
        }
    }
}
