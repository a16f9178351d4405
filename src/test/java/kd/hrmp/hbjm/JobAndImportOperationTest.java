/*
 * Tests save, change and his_disable operations on jobs, job classes, families, sequences and
 * schemes, and check the exact refusal messages. Before each test a level-one job class is stored
 * under the base sequence and family. The job helper builds unsaved jobs in a given class, and
 * scheme and rangeJob build grade or level schemes and jobs with a range. The range tests loop
 * over both sides, whose names are spliced into entity and field names. Job name uniqueness is
 * switched on by the hbjm.param.jobnamevalide property, and import handling is set through the
 * importtype and initimport operation variables.
 */
package kd.hrmp.hbjm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Jobs and imports: job name uniqueness, the grade and level range, new-data and changed-data
 * checks, through the host's operation runner.
 */
public class JobAndImportOperationTest extends HbjmTestBase {
    /**
     * Each side name is spliced into entity and field names. For example, "grade" yields
     * hbjm_jobgradescmhr, hbjm_jobgradehr, lowjobgrade and highjobgrade.
     */
    private static final String[] SIDES = {"grade", "level"};
    private DynamicObject jobClass;

    @Before
    public void storeHierarchy() {
        // The level is set here because storeCurrent bypasses the save operation.
        jobClass = storeCurrent("hbjm_jobclasshr", "软件开发", "jobseq", seq, "jobfamily", family, "jobclasslevel", 1);
    }

    private DynamicObject job(String name, DynamicObject ofClass) {
        // The job is left unsaved, so tests pass it to run and the save checks apply to it.
        return current("hbjm_jobhr", name, "jobseq", seq, "jobfamily", family, "jobclass", ofClass);
    }

    @Test
    public void jobNamesAreUniquePerClassAndPerFamilyWithoutClass() {
        // The uniqueness checks are expected only while this property is "true"; it is cleared at
        // the end to show that a duplicate then saves.
        System.setProperty("hbjm.param.jobnamevalide", "true");
        DynamicObject stored = job("开发工程师", jobClass);
        assertTrue(run("save", stored).isSuccess());
        // This job has no class, so it is stored only under the family, which is what the
        // family-level check below clashes with.
        assertTrue(run("save", job("架构师", null)).isSuccess());

        // The expected outcomes are as follows. The same name in the same class is refused. The
        // same name without a class passes, because the stored job of that name has a class. A
        // classless duplicate of 架构师 is refused at family level. Saving a reloaded copy does not
        // clash with itself. Two new same-named jobs in one batch give one error.
        OperationResult sameClass = run("save", job("开发工程师", jobClass));
        OperationResult noClass = run("save", job("开发工程师", null));
        OperationResult sameFamily = run("save", job("架构师", null));
        OperationResult resaved = run("save", load(stored));
        OperationResult batch = run("save", job("测试工程师", jobClass), job("测试工程师", jobClass));

        assertEquals("同一个序列/族/类下不能存在相同的职位名称，请修改职位名称。", sameClass.getMessage());
        assertTrue(noClass.getMessage(), noClass.isSuccess());
        assertEquals("同一个序列/族下不能存在相同职位名称，请修改职位名称。", sameFamily.getMessage());
        assertTrue(resaved.getMessage(), resaved.isSuccess());
        assertEquals(1, batch.getAllErrorInfo().size());
        // Only the first job of this batch repeats a stored name, so exactly one error info is
        // expected.
        assertEquals(1, run("save", job("开发工程师", jobClass), job("运维工程师", jobClass)).getAllErrorInfo().size());

        System.clearProperty("hbjm.param.jobnamevalide");
        // This is the same duplicate that was refused as sameClass, but the property is now
        // cleared.
        assertTrue(run("save", job("开发工程师", jobClass)).isSuccess());
    }

    @Test
    public void jobNamesClashInAnyEnabledLanguage() {
        System.setProperty("hbjm.param.jobnamevalide", "true");
        // With en_US listed, the English text of each name is compared as well as the default
        // text.
        System.setProperty("hbjm.langs", "zh_CN,en_US");
        assertTrue(run("save", named(job("开发工程师", jobClass), "Developer")).isSuccess());

        // The Chinese name is new, but the English "Developer" repeats the stored job's, so this
        // save is refused. The next save differs in both languages and passes.
        OperationResult english = run("save", named(job("程序员", jobClass), "Developer"));
        OperationResult other = run("save", named(job("程序员", jobClass), "Programmer"));

        assertFalse(english.isSuccess());
        assertTrue(other.getMessage(), other.isSuccess());
    }

    private static DynamicObject named(DynamicObject job, String english) {
        // The name is a localized value, and put adds an en_US text beside the text given to
        // current.
        OrmLocaleValue name = (OrmLocaleValue) job.get("name");
        name.put("en_US", english);
        return job;
    }

    /** A scheme of the side with its current items, sequence numbers in the given order. */
    private DynamicObject[] scheme(String side, String name, String... items) {
        // The scheme is stored directly; the items below go through the save operation instead.
        DynamicObject scheme = storeCurrent("hbjm_job" + side + "scmhr", name, "iscorjob" + side + "scm", "0");
        // Index 0 holds the scheme and item i of the arguments sits at index i+1 with sequence
        // number i+1. For example, scheme(side, "S", "P1", "P2", "P3") puts P3 at index 3 with
        // sequence 3.
        DynamicObject[] stored = new DynamicObject[items.length + 1];
        stored[0] = scheme;
        for (int index = 0; index < items.length; index++) {
            stored[index + 1] = current("hbjm_job" + side + "hr", items[index], "job" + side + "seq", index + 1);
            // One row in the item's job<side>scm multi-reference points at the scheme, and that
            // row is what makes the item belong to this scheme.
            stored[index + 1].getDynamicObjectCollection("job" + side + "scm").addNew().set("fbasedataid", scheme);
            // The save result is not checked here.
            run("save", stored[index + 1]);
        }
        return stored;
    }

    private DynamicObject rangeJob(String side, DynamicObject scheme, DynamicObject low, DynamicObject high) {
        // Any of scheme, low and high may be null, which lets tests leave the scheme unset or a
        // side empty.
        return current("hbjm_jobhr", "职位" + side, "job" + side + "scm", scheme, "lowjob" + side, low, "highjob" + side, high);
    }

    @Test
    public void theRangeIsResolvedInTheJobsSchemeAndOrdered() {
        for (String side : SIDES) {
            String word = "grade".equals(side) ? "职等" : "职级";
            DynamicObject[] own = scheme(side, "方案" + side, "P1", "P2", "P3");
            DynamicObject[] other = scheme(side, "其他" + side, "P1", "X");

            // Low is the other scheme's P1 while the job names its own scheme. The assertions
            // expect it to be stored as own[1], the P1 of the job's scheme.
            DynamicObject resolved = rangeJob(side, own[0], other[1], own[3]);
            OperationResult saved = run("save", resolved);
            // other[2] is "X", and the job's scheme has no item of that name, so the refusal names
            // X and the scheme.
            OperationResult missing = run("save", rangeJob(side, own[0], other[2], own[3]));
            // Low has sequence 3 and high has sequence 1, so the order check refuses the save.
            OperationResult reversed = run("save", rangeJob(side, own[0], own[3], own[1]));

            assertTrue(saved.getMessage(), saved.isSuccess());
            // Reloading shows the persisted references, not the values this test set in memory.
            assertEquals(own[1].getLong("id"), load(resolved).getLong("lowjob" + side + ".id"));
            assertEquals(own[3].getLong("id"), load(resolved).getLong("highjob" + side + ".id"));
            assertEquals("最低" + word + "“X”不在" + word + "方案“方案" + side + "”中。", missing.getMessage());
            assertEquals("“最低" + word + "顺序码”应小于等于“最高" + word + "顺序码”。", reversed.getMessage());
        }
    }

    @Test
    public void nullNamesClearOrAreRefusedAndTheNameFillsTheOtherSide() {
        for (String side : SIDES) {
            String word = "grade".equals(side) ? "职等" : "职级";
            DynamicObject[] own = scheme(side, "方案" + side, "P1", "P2");
            DynamicObject cleared = rangeJob(side, own[0], own[1], own[2]);
            // The text "NULL" in both name fields is expected to clear both references.
            cleared.set("lowjob" + side + "name", "NULL");
            cleared.set("highjob" + side + "name", "NULL");
            DynamicObject halfNull = rangeJob(side, own[0], own[1], own[2]);
            // Only the low side is cleared here, which breaks the rule that both sides are filled
            // or both are empty.
            halfNull.set("lowjob" + side + "name", "NULL");
            // High references own[1], which is P1, but its name field says P2. The assertions
            // expect both sides to end at own[2] (P2) and the low name to read P2. The name
            // therefore decides the item, and it fills the empty low side.
            DynamicObject filled = rangeJob(side, own[0], null, own[1]);
            filled.set("highjob" + side + "name", "P2");

            assertTrue(run("save", cleared).isSuccess());
            OperationResult refused = run("save", halfNull);
            assertTrue(run("save", filled).isSuccess());

            assertNull(load(cleared).getDynamicObject("lowjob" + side));
            assertNull(load(cleared).getDynamicObject("highjob" + side));
            assertEquals("最高" + word + "和最低" + word + "需同时填写或不填写。", refused.getMessage());
            assertEquals("P2", load(filled).getString("lowjob" + side + "name"));
            assertEquals(own[2].getLong("id"), load(filled).getLong("lowjob" + side + ".id"));
            assertEquals(own[2].getLong("id"), load(filled).getLong("highjob" + side + ".id"));
        }
    }

    @Test
    public void aJobWithoutSchemeTakesTheSchemeItsItemsShare() {
        for (String side : SIDES) {
            String word = "grade".equals(side) ? "职等" : "职级";
            DynamicObject[] own = scheme(side, "方案" + side, "P1", "P2");
            DynamicObject[] other = scheme(side, "其他" + side, "Q1");

            // With no scheme given, both items belong to the same scheme, so own[0] is expected to
            // be stored as the job's scheme.
            DynamicObject inferred = rangeJob(side, null, own[1], own[2]);
            assertTrue(run("save", inferred).isSuccess());
            // The two items come from different schemes, so no scheme can be inferred and the save
            // asks for one.
            OperationResult mixed = run("save", rangeJob(side, null, own[1], other[1]));

            assertEquals(own[0].getLong("id"), load(inferred).getLong("job" + side + "scm.id"));
            assertEquals("请填写" + word + "方案。", mixed.getMessage());
        }
    }

    @Test
    public void newDataOfADisabledOrganisationIsRefusedUnlessInitialOrOverrideImport() {
        // enable "0" marks this organisation as disabled.
        DynamicObject disabledOrg = store("bos_org", "number", "OFF", "enable", "0");
        String refusal = "创建组织不可用，请检查修改。";

        assertEquals(refusal, run("save", current("hbjm_jobseqhr", "A", "createorg", disabledOrg)).getMessage());
        // The same refusal applies to job schemes as well as sequences.
        assertEquals(refusal, run("save", current("hbjm_jobscmhr", "B", "createorg", disabledOrg)).getMessage());
        // Either the override import type or the initimport flag lets new data of a disabled
        // organisation through.
        assertTrue(run("save", option("importtype", "override"), current("hbjm_jobseqhr", "C", "createorg", disabledOrg)).isSuccess());
        assertTrue(run("save", option("initimport", "true"), current("hbjm_jobseqhr", "D", "createorg", disabledOrg)).isSuccess());
    }

    @Test
    public void theHierarchyOfNewClassesAndJobsMustHold() {
        // A second sequence and family pair used to build mismatched hierarchies.
        DynamicObject otherSeq = storeCurrent("hbjm_jobseqhr", "管理序列");
        DynamicObject otherFamily = storeCurrent("hbjm_jobfamilyhr", "管理族", "jobseq", otherSeq);
        String classRefusal = "职位序列/职位族/上级职位类的层级关系不正确，请检查。";
        String jobRefusal = "职位序列/职位族/职位类的层级关系不正确，请检查。";

        // The class names otherSeq, but its family sits under the base sequence.
        OperationResult classSeq = run("save", current("hbjm_jobclasshr", "A", "jobseq", otherSeq, "jobfamily", family));
        // The sequence and family agree here, but the parent class belongs to the base family.
        OperationResult classParent = run("save", current("hbjm_jobclasshr", "B", "jobseq", otherSeq,
                "jobfamily", otherFamily, "parent", jobClass));
        OperationResult jobFamily = run("save", current("hbjm_jobhr", "C", "jobseq", otherSeq, "jobfamily", otherFamily,
                "jobclass", jobClass));
        // This job has no class, and its family does not belong to its sequence.
        OperationResult jobSeq = run("save", current("hbjm_jobhr", "D", "jobseq", otherSeq, "jobfamily", family));

        assertEquals(classRefusal, classSeq.getMessage());
        assertEquals(classRefusal, classParent.getMessage());
        assertEquals(jobRefusal, jobFamily.getMessage());
        assertEquals(jobRefusal, jobSeq.getMessage());
        assertTrue(run("save", job("E", jobClass)).isSuccess());
    }

    @Test
    public void aRecordWhoseStoredCopyIsDisabledCannotChangeUnlessNewOrInitialImport() {
        // The class is disabled before the family, because a family disable is refused while an
        // enabled class remains.
        assertTrue(run("his_disable", load(jobClass)).isSuccess());
        assertTrue(run("his_disable", load(family)).isSuccess());
        String refusal = "数据已被禁用，不可变更。";

        // Both save and change are refused once the stored copy is disabled.
        assertEquals(refusal, run("save", load(jobClass)).getMessage());
        assertEquals(refusal, run("change", load(family)).getMessage());
        // A "new" import type or an initial import lets the change through despite the disabled
        // copy.
        assertTrue(run("save", option("importtype", "new"), load(family)).isSuccess());
        assertTrue(run("save", option("initimport", "true"), load(family)).isSuccess());
        // The sequence was never disabled, so its save passes.
        assertTrue(run("save", load(seq)).isSuccess());
    }
}
