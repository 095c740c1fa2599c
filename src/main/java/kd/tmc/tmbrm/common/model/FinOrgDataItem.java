/*
 * One financial institution's co-data under generation: the co-data record that receives the
 * figures, the org view it belongs to, and the institution's banks with the area of each.
 */
package kd.tmc.tmbrm.common.model;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FinOrgDataItem {

    private final DynamicObject coData;
    private final Long orgViewId;
    /** bank id -> FinOrgDataAreaEnum value */
    private final Map<Long, String> bankAreaMap;

    public FinOrgDataItem(DynamicObject coData, Long orgViewId, Map<Long, String> bankAreaMap) {
        this.coData = coData;
        this.orgViewId = orgViewId;
        this.bankAreaMap = bankAreaMap;
    }

    public DynamicObject getCoData() {
        return coData;
    }

    public Long getOrgViewId() {
        return orgViewId;
    }

    public Map<Long, String> getBankAreaMap() {
        return bankAreaMap;
    }
}
