/*
 * Test helper that plays an operation plugin against in-memory data. seed resets the store and
 * writes basic data rows. run drives one plugin through field preparation, validator registration,
 * validation and the transaction, and returns the collected messages for assertions. run itself
 * does not save the bills it is given.
 */
package kd.occ.occba.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 按平台顺序执行操作：准备字段、添加校验器、按操作标识校验，无错误时才进入事务；返回校验错误
 */
public class OperationRunner {

    /** 清空数据后按实体写入基础资料：每行 编码、名称 = 实体名 + 主键 */
    public static void seed(String... entityIds) {
        // Wipes every entity, so rows saved earlier in a test do not survive a later seed call.
        MemoryStore.clear();
        for (String entityId : entityIds) {
            // Each argument is entity:key, and a numeric key becomes a Long id: "bos_org:1" gets
            // id 1L, while "bos_entityobject:ocbsoc_saleorder" keeps the string id.
            String[] parts = entityId.split(":");
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(parts[0]);
            row.set("id", parts[1].matches("\\d+") ? (Object) Long.valueOf(parts[1]) : parts[1]);
            // The whole argument also becomes number and name, which is why error texts in the
            // tests contain strings such as "ocdbd_channel:21".
            row.set("number", entityId);
            row.set("name", entityId);
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
    }

    public static List<String> run(AbstractOperationServicePlugIn op, String key, DynamicObject... bills) {
        // The prepared field keys are discarded, since the bills arrive already built in memory.
        op.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs e = new AddValidatorsEventArgs();
        op.onAddValidators(e);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : e.getValidators()) {
            // Every validator receives fresh wrappers of the same bills plus the operation key, so
            // checks that differ between save and submit see the intended operation.
            validator.initialize(key, Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            // Messages from all validators are gathered. An exception thrown by a validator or by
            // the transaction step is not caught and reaches the caller, which the tests use with
            // assertThrows.
            errors.addAll(validator.getErrorMessages());
        }
        // The transaction step is skipped as soon as any validator reported a message, so a
        // returned error list comes with unchanged data.
        if (errors.isEmpty()) {
            op.beginOperationTransaction(new BeginOperationTransactionArgs(bills));
        }
        return errors;
    }
}
