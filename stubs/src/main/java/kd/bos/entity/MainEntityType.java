package kd.bos.entity;

/**
 * Stand-in for the host platform: the type of an entity. There is no schema: an entity is its
 * name.
 */
public class MainEntityType {
    private final String name;

    public MainEntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
