package kd.bos.entity;

/**
 * Stand-in for the host platform: the entity metadata.
 */
public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String name) {
        return new MainEntityType(name);
    }
}
