package kd.bos.entity.validate;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the host platform: the validation part of an operation's result.
 */
public class ValidateResultCollection {
    private Set<Object> errorPkIds = new HashSet<>();

    public Set<Object> getErrorPkIds() {
        return errorPkIds;
    }

    public void setErrorPkIds(Set<Object> errorPkIds) {
        this.errorPkIds = errorPkIds;
    }
}
