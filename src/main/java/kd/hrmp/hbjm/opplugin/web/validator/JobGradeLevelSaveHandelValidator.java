/*
 * Checks the minimum and maximum job grade and job level on job records being saved, once for each
 * axis, using the two shared GradeOrLevelType descriptors. A first pass over all entities
 * reconciles the typed name fields with the reference fields. In that pass a literal "NULL" means
 * cleared, and an empty side takes the other side's value. A second pass resolves those names
 * against the current-version entries of the record's grade or level scheme, checks their order
 * and writes the matched entries back. Scheme entries are cached in entryMap for the
 * lifetime of this validator instance.
 */
package kd.hrmp.hbjm.opplugin.web.validator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.bizrule.validate.validator.AbstractHRBizRuleBaseValidator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Errors are added as fatal messages per entity, so one record can collect several messages, and
 * the loops always go on to the remaining records.
 */
public class JobGradeLevelSaveHandelValidator extends AbstractHRBizRuleBaseValidator {

	private static final Log LOGGER = LogFactory.getLog(JobGradeLevelSaveHandelValidator.class);

	/**
	 * Field names for the grade axis: the scheme reference, the low and high grade references and
	 * their typed-name companions, shared by both passes.
	 */
	private static final GradeOrLevelType gradeType = new GradeOrLevelType(
			"jobgrade",
			ResManager.loadKDString("职等", "JobGradeLevelSaveHandelValidator_0", "hrmp-hbjm-opplugin", new Object[0]),
			"jobgradescm",
			"lowjobgrade",
			"lowjobgradename",
			"highjobgrade",
			"highjobgradename"
	);
	/**
	 * Same layout as gradeType for the level axis; the type prefix also builds the entry entity
	 * name, the scheme filter path and the sequence field in getCollectionFromDynamic.
	 */
	private static final GradeOrLevelType levelType = new GradeOrLevelType(
			"joblevel",
			ResManager.loadKDString("职级", "JobGradeLevelSaveHandelValidator_1", "hrmp-hbjm-opplugin", new Object[0]),
			"joblevelscm",
			"lowjoblevel",
			"lowjoblevelname",
			"highjoblevel",
			"highjoblevelname");

	/**
	 * Cache of scheme entries keyed by type plus "_" plus scheme id; it is created on first use
	 * and never cleared, so records in one batch that share a scheme reuse a single query.
	 */
	private Map<String, DynamicObjectCollection> entryMap;

	/**
	 * 准备校验属性
	 */
	public Set<String> preparePropertys() {
		// Extends the parent's field list so the enable flags of the linked structures and the
		// record's name, number and boid are loaded before validate runs.
		Set<String> keys = super.preparePropertys();
		keys.add("jobscm.enable");
		keys.add("jobseq.enable");
		keys.add("jobfamily.enable");
		keys.add("jobclass.enable");
		keys.add("name");
		keys.add("number");
		keys.add("boid");
		return keys;
	}

	public void validate() {

		ExtendedDataEntity[] dataEntities = this.getDataEntities();

		if (Objects.isNull(dataEntities) || dataEntities.length == 0) {
			return;
		}

		// Input reconciliation must finish for every entity before the scheme checks start,
		// because the first pass can clear references that the second pass then skips.
		long start = System.currentTimeMillis();
		//校验前台的输入信息
		this.validateJobGradeOrLevelInfo();

		//校验后台数据
		this.validateJobGradeOrLevel();

		long end = System.currentTimeMillis();

		StringBuilder time = new StringBuilder();
		time.append("JobGradeLevelSaveHandelValidator_expense all=").append(end - start);

		LOGGER.info(time.toString());
	}

	/**
	 * 校验用户的输入是否是空
	 */
	private void validateJobGradeOrLevelInfo() {
		ExtendedDataEntity[] dataEntities = getDataEntities();

		for (ExtendedDataEntity dataEntity : dataEntities) {
			handleJobGradeOrLevelInfoValide(dataEntity, () -> gradeType);
			handleJobGradeOrLevelInfoValide(dataEntity, () -> levelType);
		}
	}

	/**
	 * 最高职等和最低职等，需同时填写或不填写
	 *
	 * @param dataEntity 单据数据
	 * @param supplier   用来区分不同的职级职等对象
	 */
	private void handleJobGradeOrLevelInfoValide(ExtendedDataEntity dataEntity,
			Supplier<GradeOrLevelType> supplier) {

		GradeOrLevelType typeInfo = supplier.get();

		DynamicObject jobDyn = dataEntity.getDataEntity();
		String lowColNameVal = jobDyn.getString(typeInfo.lowColName);
		String highColNameVal = jobDyn.getString(typeInfo.highColName);

		// Fires when exactly one side is the literal "NULL" and the other side differs from it,
		// even as an empty string, e.g. low "NULL" and high "P3"; two empty strings or two "NULL"s
		// pass.
		if (!HRStringUtils.equals(lowColNameVal, highColNameVal)
				&& (HRStringUtils.equals("NULL", lowColNameVal)
				|| HRStringUtils.equals("NULL", highColNameVal))) {

			String errorMsg = String.format(Locale.ROOT,
					ResManager.loadKDString("最高%1$s和最低%2$s需同时填写或不填写。",
							"JobGradeLevelSaveHandelValidator_8",
							"hrmp-hbjm-opplugin", new Object[0]
					), typeInfo.name, typeInfo.name);

			this.addFatalErrorMessage(dataEntity, errorMsg);

		} else if (HRStringUtils.equals("NULL", lowColNameVal)
				&& HRStringUtils.equals("NULL", highColNameVal)) {
			//最低和最高都为NULL时，清空对应的职等/职级字段
			jobDyn.set(typeInfo.lowCol, null);
			jobDyn.set(typeInfo.highCol, null);
		}

		//填入名称，校验需要用名称
		if (ObjectUtils.isEmpty(lowColNameVal)
				&& !ObjectUtils.isEmpty(jobDyn.get(typeInfo.lowCol))) {
			// When the typed name is empty but a reference is set, the reference's name is copied
			// in, and dealLowAndHighCol below starts from the names as they then stand.
			jobDyn.set(typeInfo.lowColName, jobDyn.get(typeInfo.lowCol + ".name"));
		}

		if (ObjectUtils.isEmpty(highColNameVal)
				&& !ObjectUtils.isEmpty(jobDyn.get(typeInfo.highCol))) {
			jobDyn.set(typeInfo.highColName, jobDyn.get(typeInfo.highCol + ".name"));
		}

		//NULL视为空，一方为空时取另一方的值
		this.dealLowAndHighCol(jobDyn,
				typeInfo.lowColName,
				typeInfo.highColName,
				jobDyn.getString(typeInfo.lowColName),
				jobDyn.getString(typeInfo.highColName)
		);

	}

	private void validateJobGradeOrLevel() {

		ExtendedDataEntity[] dataEntities = getDataEntities();

		for (ExtendedDataEntity dataEntity : dataEntities) {

			//校验职等
			this.handleValide(dataEntity, () -> gradeType);

			//校验职级
			this.handleValide(dataEntity, () -> levelType);

		}
	}

	/**
	 * 将NULL视为空，一方为空时使用另一方的值填充
	 *
	 * @param dyn       单据数据
	 * @param lowCol    最低职等/级名称字段
	 * @param highCol   最高职等/级名称字段
	 * @param lowValue  最低职等/级名称
	 * @param highValue 最高职等/级名称
	 */
	private void dealLowAndHighCol(DynamicObject dyn,
			String lowCol, String highCol,
			String lowValue, String highValue) {

		// Example: low "" and high "M2" both become "M2"; low "NULL" and high "NULL" both become
		// "".
		lowValue = HRStringUtils.equals("NULL", lowValue) ? "" : lowValue;
		highValue = HRStringUtils.equals("NULL", highValue) ? "" : highValue;

		lowValue = HRStringUtils.isEmpty(lowValue) ? highValue : lowValue;
		highValue = HRStringUtils.isEmpty(highValue) ? lowValue : highValue;

		// Both fields are always written, replacing whatever the caller set in them earlier.
		dyn.set(lowCol, lowValue);
		dyn.set(highCol, highValue);

	}

	/**
	 * 处理后台数据的校验
	 *
	 * @param dataEntity 基础数据
	 * @param supplier   区分不同的职级职等对象
	 */
	private void handleValide(ExtendedDataEntity dataEntity,
			Supplier<GradeOrLevelType> supplier) {

		GradeOrLevelType typeInfo = supplier.get();

		DynamicObject jobDyn = dataEntity.getDataEntity();
		// Reads the name fields that the first pass reconciled; when both are empty, e.g. after
		// "NULL" cleared them, this axis is skipped.
		String lowColName = jobDyn.getString(typeInfo.lowColName);
		String highColName = jobDyn.getString(typeInfo.highColName);

		if (HRStringUtils.isNotEmpty(lowColName) || HRStringUtils.isNotEmpty(highColName)) {

			this.handleGradeAndLevel(dataEntity, lowColName, highColName, typeInfo);

		}
	}

	/**
	 * 处理整个职级或职等的校验
	 *
	 * @param dataEntity        基础数据
	 * @param lowLevelOrGradeName  用户填写的最低职级/职等
	 * @param highLevelOrGradeName 用户填写的最高职级/职等
	 * @param typeInfo           区分不同的职级职等对象
	 */
	private void handleGradeAndLevel(ExtendedDataEntity dataEntity,
			String lowLevelOrGradeName,
			String highLevelOrGradeName,
			GradeOrLevelType typeInfo) {

		DynamicObject job = dataEntity.getDataEntity();

		DynamicObject gradeOrLevelScm = job.getDynamicObject(typeInfo.scmColName);
		// With no scheme on the record, the scheme is inferred from the two selected entries: both
		// must be present, each must belong to exactly one scheme, and both schemes must have the
		// same id.
		if (gradeOrLevelScm == null) {
			DynamicObject jobHighGradeOrLevel = job.getDynamicObject(typeInfo.highCol);
			DynamicObject joblowGradeOrLevel = job.getDynamicObject(typeInfo.lowCol);

			if (jobHighGradeOrLevel == null || joblowGradeOrLevel == null) {
				String errorMsg = String.format(Locale.ROOT,
						ResManager.loadKDString("最高%1$s和最低%2$s需同时填写或不填写。", "JobGradeLevelSaveHandelValidator_8",
								"hrmp-hbjm-opplugin", new Object[0]
						), typeInfo.name, typeInfo.name);
				this.addFatalErrorMessage(dataEntity, errorMsg);
				return;
			}

			if (jobHighGradeOrLevel.getDynamicObjectCollection(typeInfo.scmColName).size() != 1
					|| joblowGradeOrLevel.getDynamicObjectCollection(typeInfo.scmColName).size() != 1) {
				String errorMsg = String.format(Locale.ROOT,
						ResManager.loadKDString("请填写%s方案。",
								"JobGradeLevelSaveHandelValidator_6",
								"hrmp-hbjm-opplugin", new Object[0])
						, typeInfo.name);
				this.addFatalErrorMessage(dataEntity, errorMsg);
				return;
			}

			DynamicObjectCollection highGradeOrLevelScms = jobHighGradeOrLevel.getDynamicObjectCollection(
					typeInfo.scmColName
			);
			DynamicObjectCollection lowGradeOrLevelScms = joblowGradeOrLevel.getDynamicObjectCollection(
					typeInfo.scmColName
			);

			// Compares the base data ids of the single scheme row on each side; e.g. a high entry
			// in scheme 10 and a low entry in scheme 11 are rejected.
			if (highGradeOrLevelScms.get(0).getLong(
					"fbasedataid.id")
					!= lowGradeOrLevelScms.get(0).getLong(
					"fbasedataid.id")
			) {
				String errorMsg = String.format(Locale.ROOT,
						ResManager.loadKDString("请填写%s方案。",
								"JobGradeLevelSaveHandelValidator_6",
								"hrmp-hbjm-opplugin", new Object[0])
						, typeInfo.name);
				this.addFatalErrorMessage(dataEntity, errorMsg);
				return;
			}

			// The inferred scheme is written onto the record so it is saved with it, and it is
			// also used below for the entry lookup.
			job.set(typeInfo.scmColName,
					highGradeOrLevelScms.get(0).getDynamicObject("fbasedataid")
			);

			gradeOrLevelScm = highGradeOrLevelScms.get(0).getDynamicObject("fbasedataid");
		}

		DynamicObjectCollection jobGradeOrLevelEntrys = this.getCollectionFromDynamic(gradeOrLevelScm,
				typeInfo.type
		);

		DynamicObject lowJobGradeORLevel = null;
		DynamicObject highJobGradeORLevel = null;

		if (jobGradeOrLevelEntrys != null) {
			// Matches by exact name; with duplicate names the later entry in sequence order wins,
			// and one entry may serve as both low and high.
			for (DynamicObject jobGradeORLevel : jobGradeOrLevelEntrys) {
				if (jobGradeORLevel.getString("name").equals(lowLevelOrGradeName)) {
					lowJobGradeORLevel = jobGradeORLevel;
				}
				if (jobGradeORLevel.getString("name").equals(highLevelOrGradeName)) {
					highJobGradeORLevel = jobGradeORLevel;
				}
			}
		}

		// Each missing side adds its own error, so both can be reported for one record; the
		// scheme's name fills the message.
		if (Objects.isNull(lowJobGradeORLevel)) {
			String errorMsg = String.format(Locale.ROOT,
					ResManager.loadKDString("最低%s“%s”不在%s方案“%s”中。", "JobGradeLevelSaveHandelValidator_3",
							"hrmp-hbjm-opplugin", new Object[0]), typeInfo.name,
					lowLevelOrGradeName, typeInfo.name,
					gradeOrLevelScm.getString("name")
			);
			this.addFatalErrorMessage(dataEntity, errorMsg);
		}

		if (Objects.isNull(highJobGradeORLevel)) {
			String errorMsg = String.format(Locale.ROOT,
					ResManager.loadKDString("最高%s“%s”不在%s方案“%s”中。", "JobGradeLevelSaveHandelValidator_4",
							"hrmp-hbjm-opplugin", new Object[0]), typeInfo.name,
					highLevelOrGradeName, typeInfo.name,
					gradeOrLevelScm.getString("name")
			);
			this.addFatalErrorMessage(dataEntity, errorMsg);
		}

		//最低顺序码不能大于最高顺序码
		if (lowJobGradeORLevel != null && !Objects.isNull(highJobGradeORLevel)) {
			// The sequence field is type plus "seq", e.g. "jobgradeseq"; a low of 3 against a high
			// of 2 is rejected, while equal values pass.
			Long lowSeq = lowJobGradeORLevel.getLong(typeInfo.type + "seq");
			Long highSeq = 0L;
			if (highJobGradeORLevel != null) {
				highSeq = highJobGradeORLevel.getLong(typeInfo.type + "seq");
			}

			if (lowSeq > highSeq) {
				String errorMsg = String.format(Locale.ROOT,
						ResManager.loadKDString("“最低%1$s顺序码”应小于等于“最高%2$s顺序码”。",
								"JobGradeLevelSaveHandelValidator_5",
								"hrmp-hbjm-opplugin", new Object[0]
						), typeInfo.name, typeInfo.name);

				this.addFatalErrorMessage(dataEntity, errorMsg);
			}
		}

		if (lowJobGradeORLevel != null) {
			// Sets both the "_id" key and the object so the record points at the matched scheme
			// entry; this runs even when the order check above added an error.
			dataEntity.setValue(typeInfo.lowCol + "_id", lowJobGradeORLevel.getPkValue());
			dataEntity.setValue(typeInfo.lowCol, lowJobGradeORLevel);
		}

		if (highJobGradeORLevel != null) {
			dataEntity.setValue(typeInfo.highCol + "_id", highJobGradeORLevel.getPkValue());
			dataEntity.setValue(typeInfo.highCol, highJobGradeORLevel);
		}
	}

	/**
	 * 通过单据查询职等或职级方案实体对象明细数据
	 *
	 * @param gradeOrLevelScm 职等或职级方案实体
	 * @param type          jobgrade和joblevel
	 * @return DynamicObjectCollection 职等或职级明细数据
	 */
	private DynamicObjectCollection getCollectionFromDynamic(DynamicObject gradeOrLevelScm,
			String type) {

		// Checks the cache first; on a miss it loads every current-version entry of the scheme
		// from "hbjm_" plus type plus "hr", e.g. hbjm_jobgradehr filtered on
		// jobgradescm.fbasedataid.
		Long id = gradeOrLevelScm.getLong("id");
		String key = type + "_" + id;

		if (entryMap == null) {
			entryMap = new HashMap<>();
		} else {

			DynamicObjectCollection value = entryMap.get(key);

			if (value != null) {
				return value;
			}

		}

		HRBaseServiceHelper hrBaseServiceHelper = HRBaseServiceHelper.create("hbjm_" + type + "hr"
		);
		DynamicObject[] jobGradeOrLevelArrays = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{
				new QFilter(
						type + "scm.fbasedataid",
						"=",
						id
				).and("iscurrentversion", "=", true)
		});

		DynamicObjectCollection jobGradeOrLevelEntrys = new DynamicObjectCollection();
		// Sorted ascending by the integer sequence; an empty result is cached too, and it makes
		// both name lookups in handleGradeAndLevel fail.
		jobGradeOrLevelEntrys.addAll(Arrays.stream(jobGradeOrLevelArrays)
				.sorted(Comparator.comparing(
						data -> data.getInt(type + "seq")
				))
				.collect(Collectors.toList()));

		entryMap.put(key, jobGradeOrLevelEntrys);

		return jobGradeOrLevelEntrys;

	}

	/**
	 * Bundles the field names for one axis, so the same checks serve grades and levels without
	 * branching; the two static constants above are its only instances.
	 */
	static class GradeOrLevelType {

		/**
		 * jobgrade和 joblevel
		 */
		String type;

		/**
		 * 对应使用的中文名称
		 */
		String name;

		/**
		 * 职等/职级方案字段名
		 */
		String scmColName;

		/**
		 * 最低职等/级字段名
		 */
		String lowCol;

		/**
		 * 输入修改的字段名
		 */
		String lowColName;

		/**
		 * 最高职等/级字段名
		 */
		String highCol;

		/**
		 * 输入修改的字段名
		 */
		String highColName;

		GradeOrLevelType(String type,
				String name,
				String scmColName,
				String lowCol,
				String lowColName,
				String highCol,
				String highColName) {
			this.type = type;
			this.name = name;
			this.scmColName = scmColName;
			this.lowCol = lowCol;
			this.lowColName = lowColName;
			this.highCol = highCol;
			this.highColName = highColName;
		}

	}

}
