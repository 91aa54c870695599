/*
 * Checks that FlyweightFactory keeps one value per key until the key is removed, and creates it
 * only once when two threads ask at the same time. It also checks that LoggerFactory builds a
 * logger set up from the classpath javalog.properties and returns that same logger on a later
 * call.
 */
package jp.co.beltera.ma_tanaka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import jp.co.beltera.ma_tanaka.test.TestUtils;

import org.junit.Test;

/** {@link FlyweightFactory} {@link LoggerFactory} のテストです。 */
public class FlyweightAndLoggerTest {

    /** 作った値をキーごとに保持し、削除するまで同じものを返します。 */
    @Test
    public void keepsOneValuePerKeyUntilRemoved() {
        // createFlyweight is the hook that makes a value; the assertions show it runs again only
        // for a new or removed key.
        FlyweightFactory<String, StringBuilder> factory = new FlyweightFactory<String, StringBuilder>() {
            @Override
            protected StringBuilder createFlyweight(String key) {
                return new StringBuilder(key);
            }
        };
        StringBuilder first = factory.getFlyweight("a");
        assertSame(first, factory.getFlyweight("a"));
        assertNotSame(first, factory.getFlyweight("b"));
        factory.removeFlyweight("a");
        assertNotSame(first, factory.getFlyweight("a"));
    }

    /** 同じキーを同時に求めたスレッドには、一度だけ作った同じ値を返します。 */
    @Test
    public void givesOneValueToConcurrentRequests() throws Exception {
        final AtomicInteger created = new AtomicInteger();
        // The one-element array lets the anonymous factory reach a task that is assigned after the
        // factory is built.
        final FutureTask<?>[] other = new FutureTask<?>[1];
        final FlyweightFactory<String, Object> factory = new FlyweightFactory<String, Object>() {
            @Override
            protected Object createFlyweight(String key) {
                // Only the first creation starts the other thread, so a second creation would show
                // up as a count of 2.
                if (created.getAndIncrement() == 0) {
                    // 他方のスレッドがロックを待つまで、作成を終えません。
                    new Thread(other[0]).start();
                    ReentrantLock lock = TestUtils.getField("lock", this);
                    while (!lock.hasQueuedThreads()) {
                        Thread.yield();
                    }
                }
                return new Object();
            }
        };
        other[0] = new FutureTask<Object>(() -> factory.getFlyweight("a"));
        // This thread creates the value while the other waits on the lock, then the other finds it
        // cached, so both get the same object and created stays at 1.
        assertSame(factory.getFlyweight("a"), other[0].get());
        assertEquals(1, created.get());
    }

    /** クラスパスの /javalog.properties に従ったロガーを返します。 */
    @Test
    public void configuresLoggerFromProperties() {
        Logger logger = LoggerFactory.getLogger("jp.example");
        // The name is prefixed with "sample", the application.name value read from the properties
        // file.
        assertEquals("sample.jp.example", logger.getName());
        assertEquals(Level.FINE, logger.getLevel());
        // With parent handlers off, records go only to the two handlers below and not also to the
        // root logger's handlers.
        assertFalse(logger.getUseParentHandlers());
        Handler[] handlers = logger.getHandlers();
        // The file handler comes first at SEVERE, then the console handler at WARNING.
        assertEquals(2, handlers.length);
        assertEquals(FileHandler.class, handlers[0].getClass());
        assertEquals(Level.SEVERE, handlers[0].getLevel());
        assertEquals(ConsoleHandler.class, handlers[1].getClass());
        assertEquals(Level.WARNING, handlers[1].getLevel());
        assertSame(logger, LoggerFactory.getLogger("jp.example"));
    }
}
