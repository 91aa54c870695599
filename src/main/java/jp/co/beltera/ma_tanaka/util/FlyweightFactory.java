package jp.co.beltera.ma_tanaka.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps one created value per key and hands the same value out on later requests until it is
 * removed.
 */
public abstract class FlyweightFactory<K, V> {

    /**
     * フライウェイトのプール
     */
    private final Map<K, V> pool = new HashMap<K, V>();

    /**
     * ロックオブジェクト
     */
    private final Lock lock = new ReentrantLock();
            
    protected abstract V createFlyweight(K key);

    public final V getFlyweight(K key) {
        // The lock covers the pool lookup, the createFlyweight call and the put, so concurrent
        // requests for one key get the same value.
        this.lock.lock();
        try {
            V result = this.pool.get(key);

            if (result == null) {
                result = createFlyweight(key);
                // A null result is stored but reads back as a miss, so createFlyweight runs again
                // on the next request for that key.
                this.pool.put(key, result);
            }

            return result;
        } finally {
            this.lock.unlock();
        }
    }
    
    public final void removeFlyweight(K key) {
        // The next request for this key creates a new value.
        this.lock.lock();
        try {
            this.pool.remove(key);
        } finally {
            this.lock.unlock();
        }
    }
}
