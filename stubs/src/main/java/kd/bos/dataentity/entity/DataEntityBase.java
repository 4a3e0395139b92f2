package kd.bos.dataentity.entity;

/**
 * Stand-in for the host platform: the base of a data entity.
 */
public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
