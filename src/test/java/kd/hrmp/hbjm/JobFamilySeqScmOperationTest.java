/*
 * Tests family, sequence and job-scheme operations. storeClass and storeJob put records straight
 * into the store with an explicit class level. changeFamilySequence reloads the family, sets a new
 * sequence and runs change. That change is expected to carry the sequence to level-one classes and
 * to jobs, and to undo all of its writes if any inner save fails. Further tests check enable and
 * disable ordering along the hierarchy, and scheme disable, delete and name uniqueness per
 * organisation.
 */
package kd.hrmp.hbjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Job families, sequences and job schemes: batch change, enable, disable, delete and name
 * uniqueness through the host's operation runner.
 */
public class JobFamilySeqScmOperationTest extends HbjmTestBase {

    private DynamicObject storeClass(String name, DynamicObject parent, int level) {
        // The level is given explicitly because storeCurrent bypasses the save operation.
        return storeCurrent("hbjm_jobclasshr", name, "jobseq", seq, "jobfamily", family, "parent", parent,
                "jobclasslevel", level);
    }

    private DynamicObject storeJob(String name, DynamicObject jobClass) {
        return storeCurrent("hbjm_jobhr", name, "jobseq", seq, "jobfamily", family, "jobclass", jobClass);
    }

    private OperationResult changeFamilySequence(DynamicObject newSeq) {
        // The family is reloaded so the change starts from its stored state.
        DynamicObject changed = load(family);
        changed.set("jobseq", newSeq);
        return run("change", changed);
    }

    @Test
    public void familyChangeCarriesTheSequenceToLevelOneClassesAndTheirJobs() {
        DynamicObject levelOne = storeClass("A", null, 1);
        DynamicObject levelTwo = storeClass("B", levelOne, 2);
        DynamicObject classJob = storeJob("开发工程师", levelOne);
        DynamicObject classlessJob = storeJob("架构师", null);
        DynamicObject newSeq = storeCurrent("hbjm_jobseqhr", "产品序列");

        OperationResult result = changeFamilySequence(newSeq);

        assertTrue(result.getMessage(), result.isSuccess());
        long newSeqId = newSeq.getLong("id");
        assertEquals(newSeqId, load(levelOne).getLong("jobseq.id"));
        assertEquals(1, load(levelOne).getInt("jobclasslevel"));
        // Only level-one classes are updated, so the level-two class keeps the old sequence.
        assertEquals(seq.getLong("id"), load(levelTwo).getLong("jobseq.id"));
        assertEquals(newSeqId, load(classJob).getLong("jobseq.id"));
        // A job without a class also moves to the new sequence.
        assertEquals(newSeqId, load(classlessJob).getLong("jobseq.id"));
    }

    @Test
    public void aFailedInnerSaveFailsTheChangeAndUndoesItsWrites() {
        DynamicObject enabledClass = storeClass("A", null, 1);
        DynamicObject classlessJob = storeJob("架构师", null);
        DynamicObject disabledClass = storeClass("B", null, 1);
        // This disabled class belongs to the family, so the change's save of it is refused with
        // the disabled-data message and the whole change fails.
        assertTrue(run("his_disable", disabledClass).isSuccess());
        DynamicObject newSeq = storeCurrent("hbjm_jobseqhr", "产品序列");

        OperationResult result = changeFamilySequence(newSeq);

        assertFalse(result.isSuccess());
        assertEquals("数据已被禁用，不可变更。", result.getMessage());
        // The family, the enabled class and the classless job all keep the old sequence, so any
        // writes done before the failure were undone.
        assertEquals(seq.getLong("id"), load(family).getLong("jobseq.id"));
        assertEquals(seq.getLong("id"), load(enabledClass).getLong("jobseq.id"));
        assertEquals(seq.getLong("id"), load(classlessJob).getLong("jobseq.id"));
    }

    @Test
    public void familyEnableIsRefusedWhileItsSequenceIsDisabled() {
        assertTrue(run("his_disable", family).isSuccess());
        assertTrue(run("his_disable", seq).isSuccess());

        // This is refused because the sequence is still disabled.
        OperationResult refused = run("his_enable", load(family));
        assertTrue(run("his_enable", load(seq)).isSuccess());
        OperationResult enabled = run("his_enable", load(family));

        assertEquals("职位序列不可用，不能启用职位族。", refused.getMessage());
        assertTrue(enabled.getMessage(), enabled.isSuccess());
        assertEquals("1", load(family).getString("enable"));
    }

    @Test
    public void familyAndSequenceDisableAreRefusedWhileEnabledChildrenRemain() {
        DynamicObject jobClass = storeClass("A", null, 1);

        // The family is refused because of its enabled class, and the sequence because of its
        // enabled family. They then succeed once disabled bottom up.
        assertEquals("禁用失败，职位族下存在可用的职位类。", run("his_disable", load(family)).getMessage());
        assertEquals("禁用失败，职位序列下存在可用的职位族。", run("his_disable", load(seq)).getMessage());
        assertTrue(run("his_disable", jobClass).isSuccess());
        assertTrue(run("his_disable", load(family)).isSuccess());
        assertTrue(run("his_disable", load(seq)).isSuccess());
        assertEquals("0", load(seq).getString("enable"));
    }

    @Test
    public void schemeDisableIsRefusedWhileAnEnabledJobUsesIt() {
        DynamicObject scheme = storeCurrent("hbjm_jobscmhr", "职位体系");
        DynamicObject job = current("hbjm_jobhr", "开发工程师", "jobseq", seq, "jobfamily", family);
        // The job uses the scheme through one row of its jobscm multi-reference.
        job.getDynamicObjectCollection("jobscm").addNew().set("fbasedataid", scheme);
        assertTrue(run("save", job).isSuccess());

        OperationResult refused = run("his_disable", load(scheme));
        // Disabling the only job that uses the scheme lets the scheme be disabled.
        assertTrue(run("his_disable", load(job)).isSuccess());
        OperationResult disabled = run("his_disable", load(scheme));

        assertEquals("禁用失败，职位体系方案下存在可用的职位。", refused.getMessage());
        assertTrue(disabled.getMessage(), disabled.isSuccess());
    }

    @Test
    public void schemeDeleteRemovesOnlyUnreferencedSchemes() {
        DynamicObject free = storeCurrent("hbjm_jobscmhr", "空方案");
        DynamicObject used = storeCurrent("hbjm_jobscmhr", "职位体系");
        DynamicObject job = current("hbjm_jobhr", "开发工程师", "jobseq", seq, "jobfamily", family);
        job.getDynamicObjectCollection("jobscm").addNew().set("fbasedataid", used);
        assertTrue(run("save", job).isSuccess());

        // The unreferenced scheme is deleted, so load then returns null. The referenced one is
        // refused, and the message names the referencing entity.
        OperationResult deleted = run("delete", load(free));
        OperationResult refused = run("delete", load(used));

        assertTrue(deleted.getMessage(), deleted.isSuccess());
        assertNull(load(free));
        assertFalse(refused.isSuccess());
        assertEquals("数据已被“职位”引用，不能删除。", refused.getMessage());
        assertNotNull(load(used));
    }

    @Test
    public void schemeNamesAreUniqueAmongEnabledSchemesOfOneOrganisation() {
        DynamicObject stored = current("hbjm_jobscmhr", "职位体系");
        assertTrue(run("save", stored).isSuccess());

        // A second enabled scheme with the same name in the same organisation is refused.
        OperationResult refused = run("save", current("hbjm_jobscmhr", "职位体系"));
        DynamicObject resaved = load(stored);
        // A reloaded copy with a changed number still does not clash with itself.
        resaved.set("number", "JS-01");
        OperationResult resave = run("save", resaved);
        DynamicObject otherOrg = store("bos_org", "number", "ORG2", "enable", "1");
        DynamicObject inOtherOrg = current("hbjm_jobscmhr", "职位体系");
        // The same name is allowed under a different organisation.
        inOtherOrg.set("createorg", otherOrg);
        OperationResult otherOrgSave = run("save", inOtherOrg);

        assertEquals("“职位体系”:名称已存在，请修改。", refused.getMessage());
        assertTrue(resave.getMessage(), resave.isSuccess());
        assertTrue(otherOrgSave.getMessage(), otherOrgSave.isSuccess());

        // Once the stored scheme is disabled, its name no longer blocks a new scheme, so only
        // enabled schemes are compared.
        assertTrue(run("his_disable", load(stored)).isSuccess());
        OperationResult afterDisable = run("save", current("hbjm_jobscmhr", "职位体系"));
        assertTrue(afterDisable.getMessage(), afterDisable.isSuccess());
    }
}
