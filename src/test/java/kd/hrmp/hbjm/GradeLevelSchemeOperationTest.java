/*
 * Runs grade schemes and level schemes through save, his_enable and delete, once for each side.
 * The tests check how a scheme's corporate flag spreads to its items and that only one enabled
 * corporate scheme may exist. They also check that a stored scheme cannot turn corporate while its
 * items break the rules, and which references block deletion. Each test reloads stored rows after
 * the operation to compare them with what it expects.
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
 * Grade schemes and level schemes: save, enable and delete with their corporate-scheme rules, run
 * once for each side.
 */
@RunWith(Parameterized.class)
public class GradeLevelSchemeOperationTest extends GradeLevelTestBase {
    public GradeLevelSchemeOperationTest(String side) {
        super(side);
    }

    /**
     * A new, unsaved current scheme with only the given corporate flag set.
     */
    private DynamicObject scheme(String name, String flag) {
        return current(schemeEntity, name, schemeFlag, flag);
    }

    @Test
    public void saveStoresAnEmptyFlagAsZero() {
        // A null corporate flag is stored as 0 by the save.
        DynamicObject scheme = scheme("A", null);

        OperationResult result = run("save", scheme);

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals("0", load(scheme).getString(schemeFlag));
    }

    @Test
    public void savingACorporateSchemeMarksItsItemsAndClearsTheirCorporateItem() {
        DynamicObject scheme = storeScheme("A", "1", "1");
        DynamicObject corporate = storeItem("C1", null, false);
        DynamicObject linked = storeItem("G1", corporate, false, scheme);
        DynamicObject unlinked = storeItem("G2", corporate, false);

        // Saving the corporate scheme alone updates the items linked to it: G1 becomes corporate
        // and loses C1. G2 is outside the scheme and keeps both its flag and its link.
        OperationResult result = run("save", load(scheme));

        assertTrue(result.getMessage(), result.isSuccess());
        assertTrue(load(linked).getBoolean(itemFlag));
        assertNull(load(linked).getDynamicObject(corItem));
        assertFalse(load(unlinked).getBoolean(itemFlag));
        assertNotNull(load(unlinked).getDynamicObject(corItem));
    }

    @Test
    public void eachSavedSchemeSetsItsOwnItemsToItsFlag() {
        DynamicObject corporateScheme = storeScheme("A", "1", "1");
        DynamicObject plainScheme = storeScheme("B", "0", "1");
        DynamicObject corporate = storeItem("C1", null, false);
        DynamicObject inCorporate = storeItem("G1", corporate, false, corporateScheme);
        DynamicObject inPlain = storeItem("G2", corporate, false, plainScheme);

        // In one batch, each scheme sets its own items to its own flag, so the plain scheme's item
        // stays plain and keeps its link.
        OperationResult together = run("save", load(corporateScheme), load(plainScheme));

        assertTrue(together.getMessage(), together.isSuccess());
        assertTrue(load(inCorporate).getBoolean(itemFlag));
        assertFalse(load(inPlain).getBoolean(itemFlag));
        assertNotNull(load(inPlain).getDynamicObject(corItem));

        // Re-saving the former corporate scheme as plain clears its item's corporate flag.
        DynamicObject unflagged = load(corporateScheme);
        unflagged.set(schemeFlag, "0");
        assertTrue(run("save", unflagged).isSuccess());
        assertFalse(load(inCorporate).getBoolean(itemFlag));
    }

    @Test
    public void onlyOneEnabledCorporateSchemeMayExist() {
        // Two new corporate schemes in one batch give one error, naming A, the first in the batch.
        OperationResult batch = run("save", scheme("A", "1"), scheme("B", "1"));

        assertFalse(batch.isSuccess());
        assertEquals(1, batch.getAllErrorInfo().size());
        assertTrue(batch.getMessage(), batch.getMessage().startsWith("已经存在启用状态的集团" + word + "方案“A”"));

        // With an enabled corporate scheme S stored, a further corporate scheme is refused with a
        // message naming S, while a plain scheme saves.
        storeScheme("S", "1", "1");
        OperationResult second = run("save", scheme("B", "1"));
        OperationResult plain = run("save", scheme("N", "0"));

        assertTrue(second.getMessage(), second.getMessage().startsWith("已经存在启用状态的集团" + word + "方案“S”"));
        assertTrue(plain.getMessage(), plain.isSuccess());
    }

    @Test
    public void aStoredSchemeCannotBecomeCorporateWhileItsItemsBreakTheRules() {
        DynamicObject shared = storeScheme("A", "0", "1");
        DynamicObject other = storeScheme("B", "0", "1");
        // G1 links schemes A and B, and G2 in scheme C names C1 as its corporate item. Flagging A
        // or C corporate is refused with a message naming the item, and A stays plain in storage.
        storeItem("G1", null, false, shared, other);
        DynamicObject withCorporate = storeScheme("C", "0", "1");
        storeItem("G2", storeItem("C1", null, false), false, withCorporate);

        DynamicObject sharedCorporate = load(shared);
        sharedCorporate.set(schemeFlag, "1");
        OperationResult manySchemes = run("save", sharedCorporate);
        DynamicObject withCorporateFlagged = load(withCorporate);
        withCorporateFlagged.set(schemeFlag, "1");
        OperationResult corporateItem = run("save", withCorporateFlagged);

        assertTrue(manySchemes.getMessage(), manySchemes.getMessage()
                .startsWith("该方案被" + word + "“G1”引用，同时" + word + "“G1”也关联了其他" + word + "方案"));
        assertTrue(corporateItem.getMessage(), corporateItem.getMessage()
                .startsWith("该方案被" + word + "“G2”引用，同时" + word + "“G2”也关联了集团" + word));
        assertEquals("0", load(shared).getString(schemeFlag));
    }

    @Test
    public void enableRefusesASecondCorporateSchemeOnly() {
        DynamicObject enabled = storeScheme("A", "1", "1");
        // C is a disabled corporate scheme and N a disabled plain one, while A is enabled and
        // corporate.
        DynamicObject corporate = storeScheme("C", "1", "0");
        DynamicObject plain = storeScheme("N", "0", "0");

        OperationResult refused = run("his_enable", load(corporate));
        OperationResult itself = run("his_enable", load(enabled));
        OperationResult plainEnabled = run("his_enable", load(plain));

        // Enabling C is refused because of A, and C stays disabled. Re-enabling A itself succeeds,
        // and N is enabled.
        assertTrue(refused.getMessage(), refused.getMessage().startsWith("已经存在启用状态的集团" + word + "方案“A”"));
        assertEquals("0", load(corporate).getString("enable"));
        assertTrue(itself.getMessage(), itself.isSuccess());
        assertTrue(plainEnabled.getMessage(), plainEnabled.isSuccess());
        assertEquals("1", load(plain).getString("enable"));
    }

    @Test
    public void deleteIgnoresItemReferencesButNotJobReferences() {
        DynamicObject itemsOnly = storeScheme("A", "0", "1");
        storeItem("G1", null, false, itemsOnly);
        DynamicObject jobScheme = storeScheme("B", "0", "1");
        // A current job links scheme B through the scheme collection field. B's deletion is
        // refused, while A, referenced only by an item, is deleted.
        storeCurrent("hbjm_jobhr", "开发工程师", itemSchemes, jobScheme);

        OperationResult deleted = run("delete", load(itemsOnly));
        OperationResult refused = run("delete", load(jobScheme));

        assertTrue(deleted.getMessage(), deleted.isSuccess());
        assertNull(load(itemsOnly));
        assertFalse(refused.isSuccess());
        assertNotNull(load(jobScheme));
    }
}
