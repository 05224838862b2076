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

/**
 * 按平台顺序执行操作：准备字段、添加校验器、按操作标识校验，无错误时才进入事务；返回校验错误
 */
public class OperationRunner {

    public static List<String> run(AbstractOperationServicePlugIn op, String key, DynamicObject... bills) {
        op.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs e = new AddValidatorsEventArgs();
        op.onAddValidators(e);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : e.getValidators()) {
            validator.initialize(key, Arrays.stream(bills).map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            errors.addAll(validator.getErrorMessages());
        }
        if (errors.isEmpty()) {
            op.beginOperationTransaction(new BeginOperationTransactionArgs(key, bills));
        }
        return errors;
    }
}
