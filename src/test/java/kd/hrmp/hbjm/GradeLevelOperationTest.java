/*
 * Runs grade or level items through save and delete against stored schemes, once for each side.
 * The tests check the item's corporate flag, its corporate-item link, the rules on scheme
 * combinations, import behaviour and which references block deletion. Each test builds data with
 * the GradeLevelTestBase helpers, runs an operation and reloads the stored rows to check the
 * outcome. Entity and field names come from the side under test.
 */
package kd.hrmp.hbjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Grades and levels: save with its corporate and reference rules, and delete, run once for each
 * side.
 */
@RunWith(Parameterized.class)
public class GradeLevelOperationTest extends GradeLevelTestBase {
    /**
     * Receives grade or level from the parameters declared in GradeLevelTestBase.
     */
    public GradeLevelOperationTest(String side) {
        super(side);
    }

    @Test
    public void saveMarksItemsOfACorporateSchemeAndClearsTheirCorporateItem() {
        // storeScheme takes name, corporate flag and enable, so this scheme is corporate and
        // enabled and the next is plain and enabled.
        DynamicObject corporateScheme = storeScheme("集团方案", "1", "1");
        DynamicObject plainScheme = storeScheme("普通方案", "0", "1");
        DynamicObject corporate = storeItem("C1", null, true, corporateScheme);
        DynamicObject inCorporate = item("G1", corporate, corporateScheme);
        DynamicObject inPlain = item("G2", corporate, plainScheme);

        OperationResult result = run("save", inCorporate, inPlain);

        assertTrue(result.getMessage(), result.isSuccess());
        // An item in a corporate scheme is marked corporate and loses its corporate-item link. An
        // item in a plain scheme stays unmarked and keeps its link to C1.
        assertTrue(load(inCorporate).getBoolean(itemFlag));
        assertNull(load(inCorporate).getDynamicObject(corItem));
        assertFalse(load(inPlain).getBoolean(itemFlag));
        assertEquals(corporate.getLong("id"), load(inPlain).getLong(corItem + ".id"));
    }

    @Test
    public void onImportTheStoredSchemesDecideTheFlag() {
        DynamicObject scheme = storeScheme("集团方案", "1", "1");
        // The in-memory copy claims the scheme is plain while the stored scheme is corporate.
        DynamicObject staleScheme = load(scheme);
        staleScheme.set(schemeFlag, "0");
        DynamicObject imported = item("G1", null, staleScheme);
        DynamicObject saved = item("G2", null, staleScheme);

        assertTrue(run("save", option("importtype", "new"), imported).isSuccess());
        assertTrue(run("save", saved).isSuccess());

        // The import save follows the stored flag and marks the item, while the ordinary save
        // follows the in-memory flag and leaves it unmarked.
        assertTrue(load(imported).getBoolean(itemFlag));
        assertFalse(load(saved).getBoolean(itemFlag));
    }

    @Test
    public void onImportAnItemOfACorporateSchemeTakesNoCorporateItem() {
        DynamicObject scheme = storeScheme("集团方案", "1", "1");
        DynamicObject corporate = storeItem("C1", null, true, scheme);

        OperationResult imported = run("save", option("importtype", "new"), item("G1", corporate, scheme));
        OperationResult saved = run("save", item("G2", corporate, scheme));

        // Naming a corporate item for an item of a corporate scheme fails on import with two
        // errors, one of whose messages contains 无需. An ordinary save of the same kind of data
        // succeeds.
        assertFalse(imported.isSuccess());
        assertEquals(2, imported.getAllErrorInfo().size());
        assertTrue(imported.getMessage(), imported.getMessage().contains("无需"));
        assertTrue(saved.getMessage(), saved.isSuccess());
    }

    @Test
    public void onImportAnEmptySchemeEntryIsSkipped() {
        DynamicObject plainScheme = storeScheme("普通方案", "0", "1");
        DynamicObject imported = item("G1", null, plainScheme, plainScheme);
        // The second entry's basedata is cleared, so the import sees one filled entry and one
        // empty one. The empty entry is dropped, leaving one stored entry.
        imported.getDynamicObjectCollection(itemSchemes).get(1).set("fbasedataid", null);

        OperationResult result = run("save", option("importtype", "new"), imported);

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(1, load(imported).getDynamicObjectCollection(itemSchemes).size());
    }

    @Test
    public void aReferencedItemCannotChangeItsSchemes() {
        DynamicObject first = storeScheme("方案一", "0", "1");
        DynamicObject second = storeScheme("方案二", "0", "1");
        DynamicObject referenced = storeItem("G1", null, false, first);
        DynamicObject free = storeItem("G2", null, false, first);
        // A stored current job whose lowest grade or level field points at G1 makes G1 referenced,
        // while G2 stays unreferenced.
        storeCurrent("hbjm_jobhr", "开发工程师", jobLowItem, referenced);

        DynamicObject changedReferenced = load(referenced);
        changedReferenced.getDynamicObjectCollection(itemSchemes).get(0).set("fbasedataid", load(second));
        DynamicObject changedFree = load(free);
        changedFree.getDynamicObjectCollection(itemSchemes).get(0).set("fbasedataid", load(second));

        // Changing the referenced item's scheme is refused with exactly this message. The free
        // item's change is saved and now points at the second scheme.
        assertEquals(word + "已被引用，不能修改" + word + "方案。", run("save", changedReferenced).getMessage());
        assertTrue(run("save", changedFree).isSuccess());
        assertEquals(second.getLong("id"), load(free).getDynamicObjectCollection(itemSchemes).get(0).getLong("fbasedataid.id"));
    }

    @Test
    public void severalSchemesMayNotIncludeACorporateOneNorRepeat() {
        DynamicObject corporateScheme = storeScheme("集团方案", "1", "1");
        DynamicObject plainScheme = storeScheme("普通方案", "0", "1");

        // A plain plus a corporate scheme on one item, and the same plain scheme twice, each fail
        // with their own message.
        OperationResult mixed = run("save", item("G1", null, plainScheme, corporateScheme));
        OperationResult repeated = run("save", item("G2", null, plainScheme, plainScheme));

        assertTrue(mixed.getMessage(), mixed.getMessage().startsWith("“集团方案”为集团" + word + "方案"));
        assertEquals(word + "方案重复，请检查。", repeated.getMessage());

        OperationResult batch = run("save", item("G3", null, plainScheme, corporateScheme), item("G4", null, plainScheme, plainScheme));

        // In one batch with both faulty items, the duplicate-scheme message still appears
        // alongside the mixed-scheme one.
        assertTrue(batch.getMessage(), batch.getMessage().contains(word + "方案重复，请检查。"));
    }

    @Test
    public void theChosenCorporateItemMustBeCorporate() {
        DynamicObject plainScheme = storeScheme("普通方案", "0", "1");
        DynamicObject notCorporate = storeItem("P1", null, false, plainScheme);

        // P1 is stored as non-corporate in a plain scheme, so choosing it as a corporate item is
        // refused with a message naming P1.
        OperationResult result = run("save", item("G1", notCorporate, plainScheme));

        assertTrue(result.getMessage(), result.getMessage().startsWith(word + "“P1”不在集团" + word + "方案中"));
    }

    @Test
    public void deleteIgnoresCorporateItemReferencesButNotJobReferences() {
        DynamicObject scheme = storeScheme("集团方案", "1", "1");
        DynamicObject corporate = storeItem("C1", null, true, scheme);
        storeItem("G1", corporate, false);
        DynamicObject used = storeItem("G2", null, false, scheme);
        storeCurrent("hbjm_jobhr", "开发工程师", jobLowItem, used);

        // G1's link to C1 as its corporate item does not block deleting C1, which matches
        // DeleteIgnoreEnum ignoring references from the same entity. The job referencing G2 does
        // block its deletion.
        OperationResult deleted = run("delete", load(corporate));
        OperationResult refused = run("delete", load(used));

        assertTrue(deleted.getMessage(), deleted.isSuccess());
        assertNull(load(corporate));
        assertFalse(refused.isSuccess());
        assertNotNull(load(used));
    }
}
