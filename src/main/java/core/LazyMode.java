package core;

/** How a lazy value guards its initializer. */
public enum LazyMode {
    SYNCHRONIZED, PUBLICATION, NONE;

    public static final LazyMode[] $VALUES = values();
}
