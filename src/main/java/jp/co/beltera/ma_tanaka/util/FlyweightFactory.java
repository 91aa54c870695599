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
        V result = this.pool.get(key);
        
        if (result == null) {
            // The lock covers only the createFlyweight call; the pool lookup and put are outside
            // it.
            this.lock.lock();
            try {
                result = createFlyweight(key);
            } finally {
                this.lock.unlock();
            }
            // A null result is stored but reads back as a miss, so createFlyweight runs again on
            // the next request for that key.
            this.pool.put(key, result);
        }
        
        return result;
    }
    
    public final void removeFlyweight(K key) {
        // The next request for this key creates a new value.
        this.pool.remove(key);
    }
}
