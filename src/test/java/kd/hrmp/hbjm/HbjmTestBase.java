/*
 * Shared setup and helpers for the operation tests. Before each test it empties the record store
 * and clears the two system properties that tests switch on. It then stores an enabled
 * organisation, a job sequence and a job family under that sequence. Subclasses build records with
 * current, save them straight into the store with storeCurrent, run operations through
 * OperationServiceImpl.localInvokeOperation with run, and call load to read back what an operation
 * actually wrote.
 */
package kd.hrmp.hbjm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;

import example.HbjmExample;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Records stored in the host stand-in's store, and operations run the way the host runs them.
 */
public abstract class HbjmTestBase {
    /**
     * These three fixtures are rebuilt by emptyStore before every test, so a test never sees
     * records stored by another test.
     */
    protected DynamicObject org;
    protected DynamicObject seq;
    protected DynamicObject family;

    @Before
    public void emptyStore() {
        // Clearing the store first means the fixtures stored below are the only records present
        // when a test body starts.
        ORM.clear();
        // Tests set these properties themselves; clearing them here keeps one test's setting from
        // reaching the next test.
        System.clearProperty("hbjm.param.jobnamevalide");
        System.clearProperty("hbjm.langs");
        org = store("bos_org", "number", "ORG", "name", "集团", "enable", "1");
        // Both go through storeCurrent, so they get org as their creating organisation and the
        // current-version flag where their entity has that property.
        seq = storeCurrent("hbjm_jobseqhr", "技术序列");
        family = storeCurrent("hbjm_jobfamilyhr", "研发族", "jobseq", seq);
    }

    protected static DynamicObject record(String entityName, Object... values) {
        return HbjmExample.record(entityName, values);
    }

    protected static DynamicObject store(String entityName, Object... values) {
        return HbjmExample.store(entityName, values);
    }

    /** A new enabled current record of the organisation; the values may override those defaults. */
    protected DynamicObject current(String entityName, String name, Object... values) {
        // The defaults come first and the caller's pairs are appended after them, and
        // HbjmExample.record sets pairs in order, so a repeated key overrides its default. For
        // example, current(e, "A", "createorg", x) sets createorg to org and then to x.
        List<Object> all = new ArrayList<>(Arrays.asList("number", name, "name", name, "createorg", org, "enable", "1"));
        // Only entities whose metadata has iscurrentversion get that flag, so the same helper
        // serves versioned and unversioned entities.
        if (EntityMetadataCache.getDataEntityType(entityName).getProperties().containsKey("iscurrentversion")) {
            all.addAll(Arrays.asList("iscurrentversion", true));
        }
        all.addAll(Arrays.asList(values));
        return record(entityName, all.toArray());
    }

    protected DynamicObject storeCurrent(String entityName, String name, Object... values) {
        DynamicObject record = current(entityName, name, values);
        // The record is saved directly through the service helper rather than through run, so no
        // operation checks apply to it.
        HRBaseServiceHelper.create(entityName).save(new DynamicObject[]{record});
        return record;
    }

    protected static OperationResult run(String opKey, DynamicObject... records) {
        return run(opKey, OperateOption.create(), records);
    }

    protected static OperationResult run(String opKey, OperateOption option, DynamicObject... records) {
        // A new service is built on each call; tests assert on the returned result's success flag,
        // message and per-record error infos.
        return new OperationServiceImpl().localInvokeOperation(opKey, records, option);
    }

    protected static OperateOption option(String name, String value) {
        OperateOption option = OperateOption.create();
        option.setVariableValue(name, value);
        return option;
    }

    /** The stored record, loaded fresh. */
    protected static DynamicObject load(DynamicObject record) {
        // The lookup uses the record's entity name and primary key, so the record must already
        // have been stored. The returned copy shows what an operation persisted, and it is null
        // once a delete has removed the record.
        return HRBaseServiceHelper.create(record.getDataEntityType().getName()).loadOne(null, record.getPkValue());
    }
}
