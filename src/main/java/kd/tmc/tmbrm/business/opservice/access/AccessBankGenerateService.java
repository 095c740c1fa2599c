/*
 * Passes every selected access application to AutoGenAccessBankService to create access banks,
 * with no filtering. Unlike the audit flow, it ignores both the business type and the
 * autogenaccessbank parameter.
 */
package kd.tmc.tmbrm.business.opservice.access;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.tmbrm.mservice.access.AutoGenAccessBankService;

/**
 * 准入申请-生成准入银行
 *
 */
public class AccessBankGenerateService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Loads the bill fields the access-bank generator reads.
        List<String> selectors = super.getSelector();
        selectors.add("company");
        selectors.add("billno");
        selectors.add("banksetting");
        selectors.add("accesscountry");
        selectors.add("isgenaccessbanklist");
        selectors.add("accessbanklistnum");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<DynamicObject> autoGenList = Arrays.stream(dataEntities).collect(Collectors.toList());
        AutoGenAccessBankService autoGenAccessBankService = new AutoGenAccessBankService(autoGenList);
        autoGenAccessBankService.autoGenAccessBank();
    }
}
