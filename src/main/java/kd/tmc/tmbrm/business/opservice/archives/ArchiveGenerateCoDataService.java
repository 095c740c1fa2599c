/*
 * Rebuilds the collaboration data of financial organisations for the selected records, one
 * organisation view at a time. Records with a finorg become FinOrgDataItem objects, grouped by the
 * id of their orgview. For each view, every loader in DATA_LOADERS runs as its own pooled task
 * over the view's organisations and banks, and the calling thread waits for all of them. Each
 * loader that returned rows then writes them into that view's items through processByArea. At the
 * end, the co-data objects of all items from every view are saved in one call.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgAccountBankLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgBondLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgCreditLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgDepositLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgLoanLoader;
import kd.tmc.tmbrm.business.opservice.archives.loader.FinOrgSettleLoader;
import kd.tmc.tmbrm.common.helper.FinOrgCoDataHelper;
import kd.tmc.tmbrm.common.model.FinOrgDataItem;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 生成金融机构协同数据服务
 *
 */
public class ArchiveGenerateCoDataService extends AbstractTmcBizOppService {
    private static final Log logger = LogFactory.getLog(ArchiveGenerateCoDataService.class);
    /**
     * These are shared by every instance and thread. Each loader gets one ArchiveDataParam per
     * view, and its processByArea is called afterwards on the calling thread, in array order.
     */
    private static final IArchiveDataLoader[] DATA_LOADERS;
    /**
     * This is read once when the instance is built and passed to initFinOrgData for every item.
     */
    private Long chinaId = FinOrgCoDataHelper.getChinaId();

    static {
        DATA_LOADERS = new IArchiveDataLoader[]{
                new FinOrgAccountBankLoader(),
                new FinOrgDepositLoader(),
                new FinOrgLoanLoader(),
                new FinOrgCreditLoader(),
                new FinOrgBondLoader(),
                new FinOrgSettleLoader()
        };
    }


    @Override
    public List<String> getSelector() {
        // process reads finorg and orgview through getDynamicObject, so both must be in the
        // selector.
        List<String> selectors = super.getSelector();
        selectors.add("finorg");
        selectors.add("orgview");
        selectors.add("datacurrency");
        selectors.add("dataunit");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        // One timestamp is taken for the whole run, so every loader of every view gets the same
        // dataTime.
        Date dataTime = new Date();
        logger.info("ArchiveGenerateCoDataService at {}", DateUtils.formatString(dataTime, "yyyy-MM-dd HH:mm:ss"));
        // Records without a finorg are dropped. For example, records a and b on view 10 and c on
        // view 20 give {10:[a,b], 20:[c]}.
        Map<Long, List<FinOrgDataItem>> itemMap = Arrays.stream(dataEntities)
                .filter(t -> EmptyUtil.isNoEmpty(t.getDynamicObject("finorg")))
                .map(t -> FinOrgCoDataHelper.initFinOrgData(t.getDynamicObject("finorg"),
                        chinaId, t.getDynamicObject("orgview").getLong("id")))
                .collect(Collectors.groupingBy(FinOrgDataItem::getOrgViewId));
        // If no record has a finorg, nothing is loaded or saved.
        if (itemMap.isEmpty()) {
            logger.info("not fund org");
            return;
        }
        for (Map.Entry<Long, List<FinOrgDataItem>> entry : itemMap.entrySet()) {
            List<Long> allOrgIds = TmcOrgDataHelper.getAllOrgIdsByViewId(entry.getKey());
            // A view with no organisations gets no loader run, but its items are still saved at
            // the end.
            if(EmptyUtil.isEmpty(allOrgIds)){
                continue;
            }
            Collection<Long> allBank = FinOrgCoDataHelper.getAllBank(entry.getValue());
            List<ArchiveDataParam> dataParams = Arrays.stream(DATA_LOADERS)
                    .map(t -> new ArchiveDataParam(
                            t, allBank, allOrgIds, dataTime, entry.getKey()))
                    .collect(Collectors.toList());
            try {
                // The context is captured on the calling thread and copied into each worker by
                // copyAndSet, so the loaders run with the caller's request context.
                RequestContext context = RequestContext.get();
                List<Tuple<IArchiveDataLoader, List<Object[]>>> bizResults = new ArrayList<>(10);
                List<Future<Tuple<IArchiveDataLoader, List<Object[]>>>> futureList = new ArrayList<>(10);
                for (ArchiveDataParam dataParam : dataParams){
                    // All tasks are submitted before any get, so the loaders of one view run at
                    // the same time.
                    Future<Tuple<IArchiveDataLoader, List<Object[]>>> submit = ThreadService.submit(() -> {
                        RequestContext.copyAndSet(context);
                        return doOperation(dataParam);
                    }, TaskType.TMBRM_ARCHIVE_GENERATE_CODATA);
                    futureList.add(submit);
                }
                // get blocks in submission order, so bizResults keeps the order of DATA_LOADERS.
                for (Future<Tuple<IArchiveDataLoader, List<Object[]>>> future : futureList){
                    bizResults.add(future.get());
                }
                // A loader whose call failed inside doOperation returned an empty list, so it
                // leaves the items as they are.
                bizResults.stream().filter(t -> CollectionUtils.isNotEmpty(t.item2))
                        .forEach(t -> t.item1.processByArea(entry.getValue(), t.item2));
            } catch (Throwable e) {
                logger.error(e);
                throw new KDBizException(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            }
        }
        logger.info("load data finish");

        // Items of all views are flattened into one array, including views skipped above.
        DynamicObject[] dataArr = itemMap.values().stream().flatMap(Collection::stream)
           .map(FinOrgDataItem::getCoData).toArray(DynamicObject[]::new);
        TmcDataServiceHelper.save(dataArr);
        logger.info("save all data");
    }

    /**
     * This runs on a worker thread. An Exception from the loader is logged and becomes an empty
     * result, so one loader cannot stop the others. Errors that are not Exceptions still reach
     * process through future.get.
     */
    private Tuple<IArchiveDataLoader, List<Object[]>> doOperation(ArchiveDataParam param) {
        List<Object[]> dataList;
        try {
            dataList = param.getDataLoader().loadPlainData(param);
        } catch (Exception e) {
            logger.error("process loader "+ param.getDataLoader().getClass().getName() + " error", e);
            dataList = Collections.emptyList();
        }
        return Tuple.create(param.getDataLoader(), dataList);
    }

}
