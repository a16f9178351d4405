/*
 * Checks that records in a batch are unique on a set of columns that includes a multilingual text
 * field, both against stored data and within the batch. validate reads the entity type from the
 * first record and replaces the default languages with the platform's enabled ones. It then groups
 * the batch by a GroupKey over the columns and runs the database check before the in-memory check.
 * The database check builds one query filter per language, so a name clashes if it matches in any
 * enabled language. It records the matched keys in dbGroupKeys, and the in-memory check skips
 * those keys so a clash is not reported twice. Subclasses can narrow the query through
 * getCommonFilter and redirect errors through buildErrorMessage.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hbjm.business.utils.GroupKeyBuilder;
import kd.hrmp.hbjm.common.util.GroupKey;

import org.apache.commons.lang3.StringUtils;

public class MultilangUniqueValidator extends AbstractHRBizRuleBaseValidator {
    /**
     * Property metadata and entity name are both taken from the first record in validate, and
     * every record is then treated as that type.
     */
    private DataEntityPropertyCollection props;
    private String entityNumber;
    /**
     * Batch records grouped by their key over mulCols, filled by buildKeys.
     */
    private Map<GroupKey, List<ExtendedDataEntity>> allBuildKeysMap;
    /**
     * Keys also found in stored data. This stays null when the database check returns early, and
     * then every in-batch duplicate is reported.
     */
    private Set<GroupKey> dbGroupKeys;

    protected String[] mulCols = new String[]{"name"};
    /**
     * Default language set. validate overwrites it whenever the platform reports any enabled
     * language, so a value given through setSupportMulTypes survives only when that list is empty.
     */
    protected Lang[] supportMulTypes = new Lang[]{Lang.zh_CN, Lang.en_US, Lang.zh_TW};
    protected String errorInfo = ResManager.loadKDString("名称已存在，请修改。", "MultilangUniqueValidator_0", "hrmp-hbjm-opplugin");

    protected ExtendedDataEntity[] needValideEntity;

    public MultilangUniqueValidator(ExtendedDataEntity[] needValideEntity) {
        this.needValideEntity = needValideEntity;
    }

    public MultilangUniqueValidator(ExtendedDataEntity[] needValideEntity, String[] mulCols, String errorInfo) {
        this.needValideEntity = needValideEntity;
        this.mulCols = mulCols;
        this.errorInfo = errorInfo;
    }

    /**
     * Leaves needValideEntity null, so validate does nothing until setNeedValideData supplies
     * records.
     */
    public MultilangUniqueValidator() {
    }

    @Override
    public void validate() {
        if (mulCols == null || mulCols.length <= 0) {
            return;
        }
        if (needValideEntity == null || needValideEntity.length <= 0) {
            return;
        }

        DynamicObject dy = needValideEntity[0].getDataEntity();
        props = dy.getDataEntityType().getProperties();
        entityNumber = dy.getDataEntityType().getName();

        // Order matters: languages must be known before keys and filters are built, and
        // checkInMemory reads the dbGroupKeys that checkInDB fills.
        getEnabledLang();
        buildKeys();
        checkInDB();
        checkInMemory();

    }

    private void getEnabledLang() {
        IInteService service = ServiceFactory.getService(IInteService.class);
        List<EnabledLang> enabledLangList = service.getEnabledLang();
        if (enabledLangList != null && enabledLangList.size() > 0) {
            Lang[] enabledLang = new Lang[enabledLangList.size()];
            for (int i = 0; i < enabledLangList.size(); i++) {
                // Each enabled language number is converted with Lang.from into the Lang used to
                // pick per-language values and set query hints.
                enabledLang[i] = Lang.from(enabledLangList.get(i).number);
            }
            this.supportMulTypes = enabledLang;
        }

    }

    private void buildKeys() {
        GroupKeyBuilder build = GroupKeyBuilder.newInstance(needValideEntity, Arrays.asList(mulCols));
        this.allBuildKeysMap = build.buildKeys();
    }

    /**
     * 检查多语言名称是否在数据库在唯一
     */
    protected void checkInDB() {
        if (allBuildKeysMap == null || allBuildKeysMap.size() <= 0) {
            return;
        }

        // Without a multilingual column there is no per-language filter to build, so stored data
        // is not checked at all.
        if (!hasMulCol(mulCols)) {
            return;
        }

        final Map<String, Object> allDataMap = buildEmptyMap();
        dealAllEntityData(allDataMap);
        Map<String, QFilter> filterMap = buildFilters(allDataMap);

        List<DynamicObject> searchResult = getAllMulDataByFilter(filterMap);

        Map<Object, String> errorInfoMap = new HashMap<>(searchResult.size());
        if (searchResult == null || searchResult.size() <= 0) {
            return;
        }

        this.dbGroupKeys = new HashSet<>(searchResult.size());

        // Each stored row is keyed with the same columns and property metadata as the batch, so
        // equal values produce equal keys.
        for (DynamicObject data : searchResult) {
            GroupKey groupKey = GroupKeyBuilder.buildKey(0, data, Arrays.asList(mulCols), props);
            List<ExtendedDataEntity> entryValue = this.allBuildKeysMap.get(groupKey);
            if (entryValue != null && entryValue.size() > 0) {
                entryValue.forEach(entry -> {
                    Long entityBoId = entry.getDataEntity().getLong("boid");
                    // A batch record clashes when it is new (boid 0) or belongs to a different
                    // business object. For example, a new job named X clashes with a stored row of
                    // boid 5 named X, but an edit of boid 5 itself does not.
                    if (entityBoId == 0 || entityBoId != data.getLong("boid")) {
                        String er = errorInfoMap.get(entityBoId == 0 ? entry : entityBoId);
                        if (HRStringUtils.isEmpty(er)) {
                            // The map is keyed by boid, so each business object is flagged once,
                            // and every batch record with that boid receives the message in the
                            // loop below; a new record (boid 0) is keyed by itself.
                            errorInfoMap.put(entityBoId == 0 ? entry : entityBoId, errorInfo);
                        }
                    }
                });
            }
            // Every matched key is recorded, whether or not a clash was reported for it.
            this.dbGroupKeys.add(groupKey);
        }

        if (errorInfoMap.size() <= 0) {
            return;
        }

        for (ExtendedDataEntity entity : needValideEntity) {
            DynamicObject entityData = entity.getDataEntity();
            Long boid = entityData.getLong("boid");
            String errorInfo = errorInfoMap.get(boid == 0 ? entity : boid);
            if (HRStringUtils.isNotEmpty(errorInfo)) {
                buildErrorMessage(entity, errorInfo);
            }
        }
    }

    /**
     * 检查缓存中是否存在重复的数据
     */
    protected void checkInMemory() {
        if (allBuildKeysMap == null || allBuildKeysMap.size() <= 0) {
            return;
        }

        for (Map.Entry<GroupKey, List<ExtendedDataEntity>> entry : allBuildKeysMap.entrySet()) {
            List<ExtendedDataEntity> entryValue = entry.getValue();

            // A group with only one record has nothing to clash with.
            if (entryValue == null || entryValue.size() <= 1) {
                continue;
            }

            if (dbGroupKeys == null || !dbGroupKeys.contains(entry.getKey())) {
                // The first record of a group is kept and the rest are flagged; for example, three
                // records with the same key and none stored give errors on the second and third.
                for (int index = 1; index < entryValue.size(); index++) {
                    buildErrorMessage(entryValue.get(index), this.errorInfo);
                }
            }

        }

    }

    private List<DynamicObject> getAllMulDataByFilter(Map<String, QFilter> filterMap) {
        List<DynamicObject> searchResult = new ArrayList<>(8);
        // Results from every language are merged into one list, so the same stored row can appear
        // more than once; a repeat only re-adds the same key and finds the error already set.
        for (Lang lang : supportMulTypes) {
            QFilter filter = filterMap.get(lang.toString());
            DynamicObjectCollection ormResult = getDataFromDb(lang, filter);
            if (ormResult != null && ormResult.size() > 0) {
                searchResult.addAll(ormResult);
            }
        }
        return searchResult;
    }

    private DynamicObjectCollection getDataFromDb(Lang lang, QFilter filter) {
        ORM orm = ORM.create();
        // The language hint matches the filter built for that language.
        orm.hint().setLang(lang);
        // The select list always includes boid, which checkInDB compares, plus fixed job fields
        // and every key column, so the queried entity must define all of them.
        return orm.query(getEntityNumber(), "id,number,boid,jobscm.fbasedataid.id,jobclass.name," + StringUtils.join(this.mulCols, ","), new QFilter[]{filter});
    }

    private Map<String, QFilter> buildFilters(Map<String, Object> allDataMap) {
        Map<String, QFilter> filterMap = new HashMap<>(8);
        for (Lang lang : supportMulTypes) {
            // 1 = 1 is always true and gives each language a starting filter that later conditions
            // can be appended to.
            filterMap.put(lang.toString(), new QFilter("1", "=", 1));
        }
        for (Map.Entry<String, Object> entry : allDataMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                if (value instanceof Map) {
                    Map<String, Object> mulMap = (Map<String, Object>) value;
                    for (Lang lang : supportMulTypes) {
                        // Values are looked up under col.lang, the key shape buildEmptyMap
                        // creates; a language with no collected values adds no condition.
                        List<Object> filterData = (List<Object>) mulMap.get(entry.getKey() + "." + lang.toString());
                        if (filterData == null || filterData.size() <= 0) {
                            continue;
                        }
                        QFilter filter = filterMap.get(lang.toString());
                        filter.and(entry.getKey(), "in", filterData);
                    }

                } else {
                    for (Lang lang : supportMulTypes) {
                        QFilter filter = filterMap.get(lang.toString());
                        filter.and(entry.getKey(), "in", value);
                    }
                }
            }
        }
        for (Lang lang : supportMulTypes) {
            QFilter filter = filterMap.get(lang.toString());
            // The subclass filter is applied alike to every language's query.
            filter.and(getCommonFilter());
        }
        return filterMap;
    }

    /**
     * 可以附加额外的查询条件
     */
    protected QFilter getCommonFilter() {
        // An override returns extra conditions that are ANDed into every per-language query.
        return null;
    }

    protected String getEntityNumber() {
        return this.entityNumber;
    }

    /**
     * 子类可重写以改变错误信息的输出位置
     */
    protected void buildErrorMessage(ExtendedDataEntity entity, String errorInfo) {
        // By default the error is recorded on this validator; JobNameUniqueValidator overrides
        // this to record it on itself.
        addErrorMessage(entity, errorInfo);
    }

    /**
     * 收集需要校验的数据里指定字段的所有值
     */
    private void dealAllEntityData(Map<String, Object> allDataMap) {
        for (ExtendedDataEntity entity : needValideEntity) {
            DynamicObject data = entity.getDataEntity();
            for (String col : mulCols) {
                IDataEntityProperty prop = props.get(col);
                // Properties missing from the type or not stored in the database are skipped,
                // matching buildEmptyMap so the lists looked up below exist.
                if (prop == null || prop.isDbIgnore()) {
                    continue;
                }
                Object[] values = GroupKeyBuilder.formatValue(prop, data.get(col), data);
                if (values == null || values.length <= 0) {
                    continue;
                }
                Object propValue = values[0];
                // A multilingual value adds its text in each supported language, one entry to each
                // language's list for that column.
                if (propValue instanceof OrmLocaleValue) {
                    OrmLocaleValue info = (OrmLocaleValue) propValue;
                    Map<String, Object> mulMap = (Map<String, Object>) allDataMap.get(col);
                    for (Lang lang : supportMulTypes) {
                        List<Object> list = (List<Object>) mulMap.get(col + "." + lang.toString());
                        list.add(info.get(lang.toString()));
                    }
                } else {
                    List<Object> list = (List<Object>) allDataMap.get(col);
                    list.add(propValue);
                }
            }
        }
    }

    /**
     * 构建映射关系，方便后续收集共同字段的值
     */
    private Map<String, Object> buildEmptyMap() {
        Map<String, Object> allDataMap = new HashMap<>(8);
        for (String col : mulCols) {
            IDataEntityProperty prop = props.get(col);
            if (prop == null || prop.isDbIgnore()) {
                continue;
            }
            // A multilingual column gets a nested map with one list per language; any other column
            // gets a single list.
            if (prop instanceof MuliLangTextProp) {
                Map<String, Object> mulMap = new HashMap<>(8);
                for (Lang lang : supportMulTypes) {
                    mulMap.put(col + "." + lang.toString(), new ArrayList<>());
                }
                allDataMap.put(col, mulMap);
            } else {
                allDataMap.put(col, new ArrayList<>());
            }
        }
        return allDataMap;
    }

    private boolean hasMulCol(String[] mulCols) {
        boolean hasMul = false;
        for (String col : mulCols) {
            IDataEntityProperty prop = props.get(col);
            // One multilingual column is enough to enable the database check.
            if (prop instanceof MuliLangTextProp) {
                hasMul = true;
                break;
            }

        }
        return hasMul;
    }

    /**
     * These setters take effect only if called before validate, which reads the records and
     * columns at its start.
     */
    protected void setNeedValideData(ExtendedDataEntity[] needValideEntity) {
        this.needValideEntity = needValideEntity;
    }

    public void setMulCols(String[] mulCols) {
        this.mulCols = mulCols;
    }

    public void setSupportMulTypes(Lang[] supportMulTypes) {
        this.supportMulTypes = supportMulTypes;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

}
