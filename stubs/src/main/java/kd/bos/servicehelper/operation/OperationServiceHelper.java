package kd.bos.servicehelper.operation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.DataStore;

/**
 * Stand-in for the host platform: runs one operation as the host does. The bindings of the
 * application's metadata are read from opplugin.properties on the class path, one line an
 * operation: entity.operation=type,PlugInClass[,PlugInClass]. An unbound operation has the
 * type of its key and no plug-ins.
 */
public class OperationServiceHelper {
    private static final Properties BINDINGS = new Properties();
    private static final Map<String, String> BILL_STATUS = new HashMap<>();

    static {
        BILL_STATUS.put("submit", "B");
        BILL_STATUS.put("unsubmit", "A");
        BILL_STATUS.put("audit", "C");
        BILL_STATUS.put("unaudit", "A");
        try (InputStream in = OperationServiceHelper.class.getClassLoader().getResourceAsStream("opplugin.properties")) {
            if (in != null) {
                BINDINGS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("opplugin.properties can't be read", e);
        }
    }

    /**
     * The platform runs an operation inside a database transaction and undoes it on failure, while
     * this stub has no transaction: rows go straight into the in-memory store and nothing is
     * rolled back if a later plug-in throws.
     */
    public static OperationResult executeOperate(String operationKey, String entity, DynamicObject[] dataEntities, OperateOption option) {
        String[] binding = BINDINGS.getProperty(entity + "." + operationKey, operationKey).split(",");
        String type = binding[0].trim();
        OperationResult result = new OperationResult();
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (int i = 1; i < binding.length; i++) {
            try {
                AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class.forName(binding[i].trim()).getDeclaredConstructor().newInstance();
                plugIn.initialize(EntityMetadataCache.getDataEntityType(entity), result);
                plugIns.add(plugIn);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + binding[i] + " can't be created", e);
            }
        }

        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        // Only onAddValidators, beforeExecuteOperationTransaction and
        // afterExecuteOperationTransaction reach the plug-ins here, while the platform also raises
        // onPreparePropertys, beginOperationTransaction and endOperationTransaction.
        plugIns.forEach(plugIn -> plugIn.onAddValidators(addValidators));
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(dataEntities));
        for (AbstractValidator validator : addValidators.getValidators()) {
            validator.initialize(rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new), operationKey);
            validator.validate();
            validator.getErrorMessages().forEach((pk, message) -> {
                result.setSuccess(false);
                result.getValidateResult().getErrorPkIds().add(pk);
                result.getAllErrorOrValidateInfo().add(() -> message);
            });
            rows.removeIf(row -> validator.getErrorMessages().containsKey(row.getPkValue()));
        }
        if (rows.isEmpty()) {
            return result;
        }

        DynamicObject[] operated = rows.toArray(new DynamicObject[0]);
        for (DynamicObject row : operated) {
            if (BILL_STATUS.containsKey(type)) {
                row.set("billstatus", BILL_STATUS.get(type));
            } else if ("enable".equals(type)) {
                row.set("enable", "1");
            }
        }
        BeforeOperationArgs before = new BeforeOperationArgs(operationKey, operated);
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            plugIn.beforeExecuteOperationTransaction(before);
            if (before.isCancel()) {
                result.setSuccess(false);
                result.setMessage(before.getCancelMessage());
                return result;
            }
        }
        if ("delete".equals(type)) {
            DataStore.delete(operated);
        } else if ("save".equals(type) || "enable".equals(type) || BILL_STATUS.containsKey(type)) {
            DataStore.save(operated);
        }
        rows.stream().map(DataEntityBase::getPkValue).forEach(result.getSuccessPkIds()::add);
        AfterOperationArgs after = new AfterOperationArgs(operationKey, operated);
        plugIns.forEach(plugIn -> plugIn.afterExecuteOperationTransaction(after));
        return result;
    }
}
