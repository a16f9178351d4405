/*
 * Parameterises the grade and level tests over two sides and derives every entity name, field name
 * and message word from the side, so one test body covers both. Example: side level gives item
 * entity hbjm_joblevelhr, scheme entity hbjm_joblevelscmhr, scheme collection joblevelscm and item
 * flag iscorjoblevel. Helpers build new items linked to schemes, or store them directly with an
 * explicit corporate flag.
 */
package kd.hrmp.hbjm;

import org.junit.runners.Parameterized.Parameters;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The names of the grade side and the level side, one run of each test per side.
 */
public abstract class GradeLevelTestBase extends HbjmTestBase {
    protected final String word;
    protected final String schemeEntity;
    protected final String itemEntity;
    protected final String schemeFlag;
    protected final String itemSchemes;
    protected final String itemFlag;
    protected final String corItem;
    protected final String jobLowItem;

    /**
     * The {0} name labels each run with its side.
     */
    @Parameters(name = "{0}")
    public static Object[] sides() {
        return new Object[]{"grade", "level"};
    }

    protected GradeLevelTestBase(String side) {
        word = "grade".equals(side) ? "职等" : "职级";
        schemeEntity = "hbjm_job" + side + "scmhr";
        itemEntity = "hbjm_job" + side + "hr";
        schemeFlag = "iscorjob" + side + "scm";
        itemSchemes = "job" + side + "scm";
        itemFlag = "iscorjob" + side;
        corItem = "corjob" + side;
        jobLowItem = "lowjob" + side;
    }

    protected DynamicObject storeScheme(String name, String flag, String enable) {
        return storeCurrent(schemeEntity, name, schemeFlag, flag, "enable", enable);
    }

    /** A new grade (level) linked to the schemes. */
    protected DynamicObject item(String name, DynamicObject corporate, DynamicObject... schemes) {
        DynamicObject item = current(itemEntity, name, corItem, corporate);
        for (DynamicObject scheme : schemes) {
            // Each scheme becomes one new row of the multi-select collection, set through
            // fbasedataid.
            item.getDynamicObjectCollection(itemSchemes).addNew().set("fbasedataid", scheme);
        }
        return item;
    }

    /** The same, stored straight in the store. */
    protected DynamicObject storeItem(String name, DynamicObject corporate, boolean isCorporate, DynamicObject... schemes) {
        DynamicObject item = item(name, corporate, schemes);
        // The flag is set directly rather than derived from the schemes, so a test can store an
        // item whose flag disagrees with its schemes.
        item.set(itemFlag, isCorporate);
        HRBaseServiceHelper.create(itemEntity).save(new DynamicObject[]{item});
        return item;
    }
}
