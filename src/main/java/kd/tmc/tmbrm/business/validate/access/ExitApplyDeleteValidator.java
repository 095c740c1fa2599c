/*
 * Blocks deleting an exit application when, for an access bank on any of its entry rows, the
 * lookup returns an access bank record with the same bank setting and access country. It collects
 * bank setting ids and access bank ids from every entry row in the batch into two sets and queries
 * AccessBankGenerateHelper once. It then walks each row, building the "bankSettingId_countryId"
 * key. Each matching row adds a separate error, so one application can collect several messages.
 */
package kd.tmc.tmbrm.business.validate.access;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tmbrm.common.helper.AccessBankGenerateHelper;

/**
 * @Description 退出申请删除校验
 */
public class ExitApplyDeleteValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        // The entry rows and their accessbank reference must be loaded for the nested reads in
        // validate.
        selectors.add("entryentity");
        selectors.add("entryentity.accessbank");
        return selectors;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        // 准入行清单中查询相同银行设置&准入国家（地区）是否存在其他准入行清单
        Set<Long> bankSettingIds = Arrays.stream(dataEntities).map(v -> v.getDataEntity().getDynamicObjectCollection("entryentity").stream()
                .map(o -> o.getLong("accessbank.banksetting.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        // The access bank ids on the rows are passed to the lookup alongside the bank setting ids,
        // as the save validator passes its own record ids.
        Set<Long> accessBankIds = Arrays.stream(dataEntities).map(v -> v.getDataEntity().getDynamicObjectCollection("entryentity").stream()
                .map(o -> o.getLong("accessbank.id")).collect(Collectors.toSet())).flatMap(Collection::stream).collect(Collectors.toSet());
        Map<String, DynamicObject> map = AccessBankGenerateHelper.getExsitAccessBankMap(bankSettingIds, accessBankIds);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject exitApply = dataEntity.getDataEntity();
            DynamicObjectCollection entrys = exitApply.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entrys) {
                DynamicObject accessBank = entry.getDynamicObject("accessbank");
                DynamicObject bankSetting = accessBank.getDynamicObject("banksetting");
                DynamicObject accessCountry = accessBank.getDynamicObject("accesscountry");
                // The key format matches the other validators, with "0" for no country; e.g. bank
                // setting 1001 without a country yields "1001_0".
                String key = (EmptyUtil.isEmpty(bankSetting) ? "0" : bankSetting.getLong("id")) + "_" + (EmptyUtil.isEmpty(accessCountry) ? "0" : accessCountry.getLong("id"));
                if (map.containsKey(key)) {
                    String accessBnakNumber = map.get(key).getString("number");
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("删除失败，已存在相同准入行清单（编码：%s）。",
                            "ExitApplyDeleteValidator_01", "tmc-tmbrm-business", accessBnakNumber));
                }
            }
        }
    }
}
