/*
 * Stand-in for the server's API: a few of the server's entity types, each with a class of its own.
 */
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(Zombie.class, true),
    SKELETON(Skeleton.class, true),
    CREEPER(Creeper.class, true),
    SPIDER(Spider.class, true),
    PIG(Pig.class, true),
    COW(Cow.class, true),
    ARROW(Arrow.class, false);

    public interface Zombie extends Entity {}
    public interface Skeleton extends Entity {}
    public interface Creeper extends Entity {}
    public interface Spider extends Entity {}
    public interface Pig extends Entity {}
    public interface Cow extends Entity {}
    public interface Arrow extends Entity {}

    private final Class<? extends Entity> entityClass;
    private final boolean alive;

    EntityType(Class<? extends Entity> entityClass, boolean alive) {
        this.entityClass = entityClass;
        this.alive = alive;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    /** True for mobs; false for things such as arrows. */
    public boolean isAlive() {
        return alive;
    }
}
