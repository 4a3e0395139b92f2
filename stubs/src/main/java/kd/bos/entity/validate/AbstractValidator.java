package kd.bos.entity.validate;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the host platform: a validator of an operation. The host hands it the rows and
 * the operation key, runs validate() and leaves out each row that got an error message.
 */
public abstract class AbstractValidator {
    private ExtendedDataEntity[] dataEntities;
    private String operateKey;
    private final Map<Object, String> errorMessages = new LinkedHashMap<>();

    public abstract void validate();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The error messages by the ids of their rows. */
    public Map<Object, String> getErrorMessages() {
        return errorMessages;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.put(dataEntity.getBillPkId(), message);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addErrorMessage(dataEntity, message);
    }
}
