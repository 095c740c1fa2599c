/*
 * Runs automatic scoring on each selected evaluation task, then saves all of them in one call.
 * getSelector makes sure the scoring inputs and outputs are loaded with each task.
 */
package kd.tmc.tmbrm.business.opservice.evaluation;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.tmbrm.common.helper.EvalTaskAutoScoreHelper;

/**
 * 评价任务 自动评分
 */
public class EvalTaskAutoScoreService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("schedule");
        selector.add("entryentity");
        selector.add("org");
        selector.add("finorgtype");
        selector.add("entryentity.finorg");
        selector.add("entryentity.country");
        // Adds the fixed score columns entryentity.item0 through entryentity.item49; a scoring
        // column beyond index 49 would not be loaded.
        selector.addAll(IntStream.range(0, 50).boxed().map(t -> "entryentity.item" + t).collect(Collectors.toList()));
        selector.add("entryentity.detailscore_tag");
        selector.add("entryentity.totalscore");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject task : dataEntities) {
            // 自动评分
            EvalTaskAutoScoreHelper.autoScore(task);
        }
        // Saving happens once after every task has been scored, so an exception in autoScore
        // leaves the whole batch unsaved.
        SaveServiceHelper.save(dataEntities);
    }
}
