package jp.co.beltera.ma_tanaka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

/** {@link FlyweightFactory} {@link LoggerFactory} のテストです。 */
public class FlyweightAndLoggerTest {

    /** 作った値をキーごとに保持し、削除するまで同じものを返します。 */
    @Test
    public void keepsOneValuePerKeyUntilRemoved() {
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

    /** クラスパスの /javalog.properties に従ったロガーを返します。 */
    @Test
    public void configuresLoggerFromProperties() {
        Logger logger = LoggerFactory.getLogger("jp.example");
        assertEquals("sample.jp.example", logger.getName());
        assertEquals(Level.FINE, logger.getLevel());
        assertFalse(logger.getUseParentHandlers());
        Handler[] handlers = logger.getHandlers();
        assertEquals(1, handlers.length);
        assertEquals(ConsoleHandler.class, handlers[0].getClass());
        assertEquals(Level.WARNING, handlers[0].getLevel());
        assertSame(logger, LoggerFactory.getLogger("jp.example"));
    }
}
