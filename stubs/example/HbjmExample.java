/*
 * The example start, doing the host's part and no more: it stores a job sequence, a job family and
 * a job class with one job in the host stand-in's store, then runs two operations the way the host
 * runs them (OperationServiceImpl.localInvokeOperation): the save of a sub-class and the
 * his_disable of the class that has the job.
 */
package example;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class HbjmExample {
    private HbjmExample() {
    }

    public static void main(String[] args) {
        DynamicObject org = store("bos_org", "number", "ORG", "name", "集团", "enable", "1");
        DynamicObject seq = store("hbjm_jobseqhr", "number", "SEQ", "name", "技术序列", "createorg", org, "enable", "1",
                "iscurrentversion", true);
        DynamicObject family = store("hbjm_jobfamilyhr", "number", "FAM", "name", "研发族", "createorg", org,
                "enable", "1", "iscurrentversion", true, "jobseq", seq);
        DynamicObject jobClass = store("hbjm_jobclasshr", "number", "CLS", "name", "软件开发", "createorg", org,
                "enable", "1", "iscurrentversion", true, "jobseq", seq, "jobfamily", family, "jobclasslevel", 1);
        store("hbjm_jobhr", "number", "JOB", "name", "开发工程师", "createorg", org, "enable", "1", "iscurrentversion", true,
                "jobseq", seq, "jobfamily", family, "jobclass", jobClass);

        OperationServiceImpl operationService = new OperationServiceImpl();
        DynamicObject subClass = record("hbjm_jobclasshr", "number", "SUB", "name", "后端开发", "createorg", org,
                "enable", "1", "iscurrentversion", true, "jobseq", seq, "jobfamily", family, "parent", jobClass);
        OperationResult saved = operationService.localInvokeOperation("save", new DynamicObject[]{subClass}, OperateOption.create());
        DynamicObject stored = HRBaseServiceHelper.create("hbjm_jobclasshr").loadOne("jobclasslevel", subClass.getPkValue());
        System.out.println("save sub-class: success=" + saved.isSuccess() + ", " + saved.getMessage()
                + ", saved jobclasslevel=" + stored.getInt("jobclasslevel"));

        OperationResult disabled = operationService.localInvokeOperation("his_disable", new DynamicObject[]{jobClass},
                OperateOption.create());
        System.out.println("his_disable class with a job: success=" + disabled.isSuccess() + ", " + disabled.getMessage());
    }

    /** A new record of the entity with the given name/value pairs. */
    public static DynamicObject record(String entityName, Object... values) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
        for (int index = 0; index < values.length; index += 2) {
            record.set((String) values[index], values[index + 1]);
        }
        return record;
    }

    /** The same, stored straight in the store. */
    public static DynamicObject store(String entityName, Object... values) {
        DynamicObject record = record(entityName, values);
        HRBaseServiceHelper.create(entityName).save(new DynamicObject[]{record});
        return record;
    }
}
