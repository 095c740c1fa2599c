/*
 * What one loader needs for one org view: the loader itself, the banks of the view's financial
 * institutions, the view's organizations, the time of the run and the view's id.
 */
package kd.tmc.tmbrm.business.opservice.archives;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public class ArchiveDataParam {

    private final IArchiveDataLoader dataLoader;
    private final Collection<Long> allBank;
    private final List<Long> allOrgIds;
    private final Date dataTime;
    private final Long orgViewId;

    public ArchiveDataParam(IArchiveDataLoader dataLoader, Collection<Long> allBank, List<Long> allOrgIds,
                            Date dataTime, Long orgViewId) {
        this.dataLoader = dataLoader;
        this.allBank = allBank;
        this.allOrgIds = allOrgIds;
        this.dataTime = dataTime;
        this.orgViewId = orgViewId;
    }

    public IArchiveDataLoader getDataLoader() {
        return dataLoader;
    }

    public Collection<Long> getAllBank() {
        return allBank;
    }

    public List<Long> getAllOrgIds() {
        return allOrgIds;
    }
}
