/*
 * Tests job-class operations run through run. A save stores the level one deeper than the parent.
 * his_enable is refused while the family, sequence or parent is disabled. his_disable is refused
 * while an enabled job or subclass remains, unless that subclass is disabled in the same batch. A
 * change refuses a cyclic parent and carries the class's sequence and family to its jobs. jobClass
 * builds an unsaved class under the base sequence and family, and savedClass runs the save
 * operation on it so that the level gets computed.
 */
package kd.hrmp.hbjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Job classes: save, enable, disable and batch change through the host's operation runner.
 */
public class JobClassOperationTest extends HbjmTestBase {

    private DynamicObject jobClass(String name, DynamicObject parent) {
        // A null parent makes a root class.
        return current("hbjm_jobclasshr", name, "jobseq", seq, "jobfamily", family, "parent", parent);
    }

    private DynamicObject savedClass(String name, DynamicObject parent) {
        DynamicObject jobClass = jobClass(name, parent);
        // Asserting here makes a setup failure show at once instead of in a later check.
        assertTrue(run("save", jobClass).isSuccess());
        return jobClass;
    }

    @Test
    public void saveStoresTheLevelBelowTheParent() {
        DynamicObject root = savedClass("A", null);
        DynamicObject child = savedClass("B", root);
        DynamicObject grandChild = jobClass("C", child);

        // The expected levels are 1 for root, 2 for child and 3 for grandChild.
        OperationResult result = run("save", grandChild);

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(1, load(root).getInt("jobclasslevel"));
        assertEquals(2, load(child).getInt("jobclasslevel"));
        assertEquals(3, load(grandChild).getInt("jobclasslevel"));
    }

    @Test
    public void enableIsRefusedWhileTheFamilySequenceOrParentIsDisabled() {
        DynamicObject parent = savedClass("A", null);
        DynamicObject jobClass = savedClass("B", parent);
        // The disables go bottom up, from class to parent to family to sequence, because a disable
        // is refused while an enabled child remains.
        assertTrue(run("his_disable", jobClass).isSuccess());
        assertTrue(run("his_disable", parent).isSuccess());
        assertTrue(run("his_disable", family).isSuccess());
        assertTrue(run("his_disable", seq).isSuccess());

        // All three disabled uppers are expected to be reported in one run as separate error
        // infos, and the class stays disabled.
        OperationResult refused = run("his_enable", load(jobClass));

        assertFalse(refused.isSuccess());
        assertEquals(3, refused.getAllErrorInfo().size());
        assertTrue(refused.getMessage().contains("职位族不可用，不能启用职位类。"));
        assertTrue(refused.getMessage().contains("职位序列不可用，不能启用职位类。"));
        assertTrue(refused.getMessage().contains("上级职位类不可用，不能启用职位类。"));
        assertEquals("0", load(jobClass).getString("enable"));

        // Re-enabling goes top down: the sequence first, because a family enable is refused while
        // its sequence is disabled.
        for (DynamicObject upper : new DynamicObject[]{seq, family, parent}) {
            assertTrue(run("his_enable", load(upper)).isSuccess());
        }
        OperationResult enabled = run("his_enable", load(jobClass));

        assertTrue(enabled.getMessage(), enabled.isSuccess());
        assertEquals("1", load(jobClass).getString("enable"));
    }

    @Test
    public void disableIsRefusedWhileAnEnabledJobOrSubClassRemains() {
        DynamicObject withJob = savedClass("A", null);
        // The job is stored directly, enabled and current, under withJob.
        storeCurrent("hbjm_jobhr", "开发工程师", "jobseq", seq, "jobfamily", family, "jobclass", withJob);
        DynamicObject parent = savedClass("B", null);
        DynamicObject child = savedClass("C", parent);

        // Each refusal leaves the class enabled.
        OperationResult jobRefusal = run("his_disable", load(withJob));
        OperationResult subClassRefusal = run("his_disable", load(parent));

        assertEquals("当前职位类下存在可用的职位，不可禁用。", jobRefusal.getMessage());
        assertEquals("当前职位类下存在可用的职位子类，不可禁用。", subClassRefusal.getMessage());
        assertEquals("1", load(parent).getString("enable"));

        // The child now has an enabled job, so it cannot be disabled, and it stays an enabled
        // subclass of the parent even within one batch.
        storeCurrent("hbjm_jobhr", "测试工程师", "jobseq", seq, "jobfamily", family, "jobclass", child);
        OperationResult together = run("his_disable", load(parent), load(child));

        assertTrue(together.getMessage(), together.getMessage().contains("当前职位类下存在可用的职位子类，不可禁用。"));
    }

    @Test
    public void aParentDisabledTogetherWithItsOnlyChildPasses() {
        DynamicObject parent = savedClass("A", null);
        DynamicObject child = savedClass("B", parent);
        DynamicObject grandChild = savedClass("C", child);

        // The batch is deliberately out of hierarchy order, yet it is expected to pass. Subclasses
        // in the same batch therefore count as being disabled, whatever their position.
        OperationResult result = run("his_disable", load(parent), load(grandChild), load(child));

        assertTrue(result.getMessage(), result.isSuccess());
        for (DynamicObject jobClass : new DynamicObject[]{parent, child, grandChild}) {
            assertEquals("0", load(jobClass).getString("enable"));
        }
    }

    @Test
    public void changeRefusesItselfOrADescendantAsParent() {
        DynamicObject root = savedClass("A", null);
        DynamicObject child = savedClass("B", root);
        DynamicObject grandChild = savedClass("C", child);
        String refusal = "上级职位类不能为当前职位类或当前职位类的子类。";

        DynamicObject selfParent = load(root);
        // A class made its own parent.
        selfParent.set("parent", load(root));
        DynamicObject descendantParent = load(root);
        // A grandchild as parent would close a cycle.
        descendantParent.set("parent", load(grandChild));

        assertEquals(refusal, run("change", selfParent).getMessage());
        assertEquals(refusal, run("change", descendantParent).getMessage());
        // A parent id of 0 means no parent is stored, so both refused changes left the root as it
        // was.
        assertEquals(0L, load(root).getLong("parent.id"));
    }

    @Test
    public void changeSyncsTheClassSequenceAndFamilyToItsJobs() {
        DynamicObject jobClass = savedClass("A", null);
        DynamicObject job = storeCurrent("hbjm_jobhr", "开发工程师", "jobseq", seq, "jobfamily", family, "jobclass", jobClass);
        DynamicObject otherSeq = storeCurrent("hbjm_jobseqhr", "管理序列");
        DynamicObject otherFamily = storeCurrent("hbjm_jobfamilyhr", "管理族", "jobseq", otherSeq);

        // The change runs on a reloaded copy so that it starts from the stored state.
        DynamicObject changed = load(jobClass);
        changed.set("jobseq", otherSeq);
        changed.set("jobfamily", otherFamily);
        OperationResult result = run("change", changed);

        assertTrue(result.getMessage(), result.isSuccess());
        assertEquals(otherFamily.getLong("id"), load(jobClass).getLong("jobfamily.id"));
        // The job's sequence and family are expected to follow the class's new values.
        assertEquals(otherSeq.getLong("id"), load(job).getLong("jobseq.id"));
        assertEquals(otherFamily.getLong("id"), load(job).getLong("jobfamily.id"));
    }
}
