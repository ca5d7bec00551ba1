/*
 * Abstract store of long values by string key, referenced by PlayerConfig.cacheStore.
 */
package media.player;

/**
 * 键值存储器
 */
public abstract class KeyValueStore {
    public abstract void putLong(String key, long value);

    public abstract long getLong(String key);
}
