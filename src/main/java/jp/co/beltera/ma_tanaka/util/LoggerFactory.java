package jp.co.beltera.ma_tanaka.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import jp.co.beltera.ma_tanaka.io.ResourceLoadUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.ConstructorUtils;

/**<h1>Logger 工場クラス</h1> ファイル {@value #PROPERTIES_FILE_NAME} で指定されたログフレームワーク設定に従ったロガーを提供します。<br>
 * 以下は設定ファイルの記述例です。<br> 
 * 
 * <pre>
 * {@value #APPLICATION_NAME}
 *  = applicationA
 *  
 *  {@value #HANDLERS}
 *  = 
 *  jp.co.beltera.ma_tanaka.logging.handlers.FileHandler, 
 *  jp.co.beltera.ma_tanaka.logging.handlers.ConsoleHandler
 *  
 *  {@value #LEVEL} 
 *  = OFF
 *  
 *  jp.co.beltera.ma_tanaka.logging.handlers.{@value #FORMATTER}
 *  = jp.co.beltera.ma_tanaka.logging.formatters.SimpleFormatter
 *  
 *  jp.co.beltera.ma_tanaka.logging.handlers.{@value #LEVEL}
 *  = FINE
 *  
 *  jp.co.beltera.ma_tanaka.logging.handlers.FileHandler{@value #PATTERN}
 *  = %t/log/javaTechTraining-application%u.log
 *  
 *  jp.co.beltera.ma_tanaka.logging.handlers.FileHandler{@value #LIMIT} 
 *  = 10240
 * </pre>
 */
public class LoggerFactory {

    /**
     * Logger プロパティファイル名
     */
    private static final String PROPERTIES_FILE_NAME = "/javalog.properties";

    /**
     * プロパティファイルの文字セット名 ( UTF-8 )
     */
    private static final String CHARSET_NAME = "UTF-8";

    /**
     * アプリケーションの名称キー ( {@value #APPLICATION_NAME} )
     */
    private static final String APPLICATION_NAME = "application.name";

    /**
     * ハンドラのキー ( {@value #HANDLERS} )
     */
    private static final String HANDLERS = "handlers";

    /**
     * 出力ログレベルのキー ( {@value #LEVEL} )
     */
    private static final String LEVEL = ".level";

    /**
     * フォーマッタのキー ( {@value #FORMATTER} )
     */
    private static final String FORMATTER = ".formatter";

    /**
     * ファイルのパターンキー ( {@value #PATTERN} )
     */
    private static final String PATTERN = ".pattern";

    /**
     * ファイルの最大バイト数キー ( {@value #LIMIT} )
     */
    private static final String LIMIT = ".limit";

    /**
     * ファイルの最大作成数キー ( {@value #COUNT} )
     */
    private static final String COUNT = ".count";

    /**
     * ファイルの追記有無キー ( {@value #APPEND} )
     */
    private static final String APPEND = ".append";

    /**
     * 初期ハンドラ : {@value #DEFAULT_HANDLERS}
     */
    private static final String DEFAULT_HANDLERS = ConsoleHandler.class.getName();

    /**
     * ログレベル初期値 : {@value #DEFAULT_LEVEL}
     */
    private static final String DEFAULT_LEVEL = Level.INFO.toString();

    /**
     * ファイルのパターン初期値 : {@value #DEFAULT_PATTERN}
     */
    private static final String DEFAULT_PATTERN = "%t/java%u.log";

    /**
     * ファイルの最大バイト数初期値 : {@value #DEFAULT_LIMIT}
     */
    private static final String DEFAULT_LIMIT = "50000";

    /**
     * ファイルの最大作成数初期値 : {@value #DEFAULT_COUNT}
     */
    private static final String DEFAULT_COUNT = "1";

    /**
     * ファイルの追記有無初期値 : {@value #DEFAULT_APPEND}
     */
    private static final String DEFAULT_APPEND = Boolean.FALSE.toString();

    /**
     * ファイルのフォーマッタ名 : {@value #DEFAULT_FORMATTER_OF_FILE} <br>
     */
    private static final String DEFAULT_FORMATTER_OF_FILE = SimpleFormatter.class.getName();

    /**
     * コンソールのログレベル ( {@value #DEFAULT_LEVEL_OF_CONSOLE} )
     */
    private static final String DEFAULT_LEVEL_OF_CONSOLE = Level.INFO.toString();

    /**
     * コンソールのフォーマッタ名 : {@value #DEFAULT_FORMATTER_OF_CONSOLE} <br>
     */
    private static final String DEFAULT_FORMATTER_OF_CONSOLE = SimpleFormatter.class.getName();

    /**
     * アプリケーション 名称初期値 :  {@value #DEFAULT_APPLICATION_NAME}
     */
    private static final String DEFAULT_APPLICATION_NAME = "";

    /**
     * 配列要素区分文字 : {@value #ARRAY_ELEMENTS_SEPARATOR}
     */
    private static final char ARRAY_ELEMENTS_SEPARATOR = ',';

    /**
     * Logger 名区切文字 : {@value #LOGGER_NAME_SEPARATOR}
     */
    private static final String LOGGER_NAME_SEPARATOR = ".";

    /**
     * プロパティファイルで指定された情報を設定済みの LoggerFactory です。
     */
    private static LoggerFactory instance = new LoggerFactory();

    /**
     * 指定された名前の Logger が LogManager に登録済みかどうかを判定します。
     *
     * @param name Logger 名
     * @return 登録済みの場合 true
     */
    private static boolean existsLogger(final String name) {

        // This is a linear scan over every logger name registered in the JVM.
        final Enumeration<String> lnames = LogManager.getLogManager().getLoggerNames();

        while (lnames.hasMoreElements()) {
            if (lnames.nextElement().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * {@link #instance} の値を取得します。
     *
     * @return {@link #instance} の値
     */
    private static LoggerFactory getInstance() {
        // The instance is built during class initialization, in declaration order, so it must stay
        // declared after the default constants; otherwise non-constant defaults such as
        // DEFAULT_HANDLERS would still be null when the constructor runs.
        return instance;
    }

    /**
     * 指定された名前の Logger を取得します。<br>
     * ここでの Logger 名は、クラス名またはパッケージ名を推奨します。 設定された出力ログレベル未満のログメッセージ
     * を転送しません。
     * 
     * <p>
     * 記述例 (ロガー名の前置文字、アプリケーション名を applicationA とする)<br>
     * loggerName = com.example<br>
     * ⇒ [applicationA.com.example]<br>
     * loggerName = 名称なし<br>
     * ⇒ [applicationA]
     * </p>
     *
     * @param name Logger 名
     * @return Logger
     */
    public static Logger getLogger(final String name) {
        return getInstance().logger(name);
    }

    /**
     * LoggerFactory を再生成します。
     */
    @SuppressWarnings("unused")
    private static void initialize() {
        instance = new LoggerFactory();
    }

    /**
     * 指定されたクラス名のインスタンスを生成します。
     *
     * @param  <T>     インスタンス型
     * @param  name    クラス名
     * @return         生成されたインスタンス
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstanceOf(final String name) {

        try {
            // The class needs an accessible no-argument constructor. Because the cast is
            // unchecked, a class of the wrong type fails with a ClassCastException at the caller's
            // assignment, not here.
            return (T) Class.forName(name).newInstance();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 空文字と null を除いた要素を separator で連結します。
     */
    private static String toFullName(final String separator, final String... strs) {
        // Empty and null parts are dropped, so "applicationA" with "com.example" gives
        // "applicationA.com.example", and "" with "com.example" gives "com.example". If both are
        // empty the result is "", the root logger's name, which is always registered, so it is
        // returned without being configured.
        return StringUtils.join(ArrayUtils.removeElements(strs, StringUtils.EMPTY, null), separator);
    }

    /**
     * Logger に 設定されるべきハンドラです。
     */
    private final List<Handler> handlers = new ArrayList<>();

    /**
     * プロパティファイルで定義されている情報をメモリ保持します。<br>
     * Logger の適用処理が完了次第解放します。
     */
    private Properties props //
    = getClass().getResource(PROPERTIES_FILE_NAME) == null //
            ? new Properties() //
            : ResourceLoadUtils.loadProperties(getClass(), PROPERTIES_FILE_NAME, CHARSET_NAME);

    /**
     * アプリケーションの名称です。
     */
    private final String applicationName;

    /**
     * 出力するログレベルです。<br>
     * このレベル未満のログレベル ( より重要度の低いログ ) は出力しません。
     */
    private final Level level;

    /**
     * 属性を初期化します。 {@link #props} からアプリケーション名、ログ出力レベルを抽出します。 そして、ログ転送ハンドラを {@link #handlers}
     * に設定します。
     */
    private LoggerFactory() {

        // Every property read must happen here, before props is set to null; a getter called after
        // construction would hit a NullPointerException.
        this.applicationName = getString(APPLICATION_NAME, DEFAULT_APPLICATION_NAME);
        // The key is ".level" itself, with its leading dot, and it sets the level of every logger
        // this factory configures.
        this.level = getLevel(LEVEL, DEFAULT_LEVEL);
        addHandlers();

        // メモリ解放
        props = null;
    }

    /**
     * コンソールハンドラの属性を {@link #props} から取得して、コンソールハンドラを
     * {@link #handlers} に加えます。
     * 
     * @param name ハンドラのクラス名
     */
    private void addConsoleHandler(final String name) {

        final ConsoleHandler ch = newInstanceOf(name);

        // ログ転送レベル
        ch.setLevel(getLevel(name + LEVEL, DEFAULT_LEVEL_OF_CONSOLE));

        // フォーマッタ
        ch.setFormatter(newInstanceOf(getString(name + FORMATTER, DEFAULT_FORMATTER_OF_CONSOLE)));

        handlers.add(ch);
    }

    /**
     * ファイルハンドラの属性を {@link #props} から取得して、 ファイルハンドラを {@link #handlers}
     * に加えます。<br>
     * FileHandler のパターン表記 ( %t%g%u ) は以下の通りです。
     * 
     * <pre>
     * {@literal
     *  %t : ファイルを保存させるシステムのテンポラリディレクトリ
     *  %u : 衝突を避けるための一意な番号
     *  %h : ${user.home} システムプロパティ値
     *  "/" or file.separator : OS のディレクトリ区切り文字
     *  %% : パーセント記号 ( % )
     * }</pre>
     * 
     * @param name ハンドラのクラス名
     */
    private void addFileHandler(final String name) {

        final FileHandler fh = createFileHandler(name);
        // ハンドラごとのログ転送レベル ( 無ければ全体のレベル )
        fh.setLevel(getLevel(name + LEVEL, getString(LEVEL, DEFAULT_LEVEL)));

        fh.setFormatter(newInstanceOf(getString(name + FORMATTER, DEFAULT_FORMATTER_OF_FILE)));

        handlers.add(fh);
    }

    /**
     * ハンドラを設定します。<br>
     * {@value #ARRAY_ELEMENTS_SEPARATOR} 区切で複数設定可能です。
     */
    private void addHandlers() {

        // When the key is absent, only a single ConsoleHandler is created.
        for (final String handler : getStringArray(HANDLERS, DEFAULT_HANDLERS)) {

            // Trimming is needed because "a, b" splits into "a" and " b". Adjacent commas are
            // merged by split, so empty entries do not reach Class.forName.
            final String className = StringUtils.trim(handler);

            final Class<?> c;
            try {
                c = Class.forName(className);
            } catch (final ClassNotFoundException e) {
                throw new RuntimeException(e);
            }

            // Subclasses of either JDK handler are accepted, and any other class fails
            // construction of the factory.
            if (FileHandler.class.isAssignableFrom(c)) {
                addFileHandler(className);
            } else if (ConsoleHandler.class.isAssignableFrom(c)) {
                addConsoleHandler(className);
            } else {
                throw new RuntimeException(String.format(
                    "handler is not assignable from ConsoleHandler or FileHandler.{className=%s}", className));
            }
        }
    }

    /**
     * FileHandler のインスタンスを生成します。
     *
     * @param className クラス名 ( java.util.logging.FileHandler 系のみ対応 )
     */
    private FileHandler createFileHandler(final String className) {

        // Handler keys are the class name plus a suffix, for example "x.FileHandler" + ".limit"
        // gives "x.FileHandler.limit".
        final String pattern = getString(className + PATTERN, DEFAULT_PATTERN);

        final int limit = getInt(className + LIMIT, DEFAULT_LIMIT);

        final int count = getInt(className + COUNT, DEFAULT_COUNT);

        final boolean append = getBoolean(className + APPEND, DEFAULT_APPEND);

        try {
            // The boxed Integer and Boolean arguments are matched to the (String, int, int,
            // boolean) constructor. FileHandler rejects a count below 1 or a negative limit, and a
            // limit of 0 means no size limit; all such failures are wrapped here with the values
            // used.
            return (FileHandler) ConstructorUtils.invokeConstructor(Class.forName(className),
                new Object[] { pattern, limit, count, append });
        } catch (final Exception e) {
            throw new RuntimeException( //
                String.format( //
                    "instantiation failed.{className=%s, pattern=%s, limit=%s, count=%s, append=%s}", //
                    className, pattern, limit, count, append //
                ), //
                e);
        }
    }

    /**
     * 名称 key に対応する真偽値を取得します。<br>
     * 対応する要素が存在しない場合は defaultValue を設定します。
     *
     * @param key プロパティキー
     * @param defaultValue 取得値がない場合の初期値
     */
    @SuppressWarnings("static-method" /* restriction : static 化不可 */)
    private boolean getBoolean(final String key, final String defaultValue) {
        // Any value other than "true", ignoring case, yields false.
        return Boolean.parseBoolean(getString(key, defaultValue));
    }

    /**
     * 名称 key に対応する数値を取得します。<br>
     * 対応する要素が存在しない場合は defaultValue を設定します。
     *
     * @param key プロパティキー
     * @param defaultValue 取得値がない場合の初期値
     */
    @SuppressWarnings("static-method" /* restriction : static 化不可 */)
    private int getInt(final String key, final String defaultValue) {
        // A non-numeric value throws NumberFormatException unwrapped, which aborts construction.
        return Integer.parseInt(getString(key, defaultValue));
    }

    /**
     * 名称 key に対応する出力ログレベルを取得します。<br>
     * 対応する要素が存在しない場合は defaultValue を設定します。
     *
     * @param key プロパティキー
     * @param defaultValue 取得値がない場合の初期値
     */
    @SuppressWarnings("static-method" /* restriction : static 化不可 */)
    private Level getLevel(final String key, final String defaultValue) {
        // Level names such as "FINE" or integer values are accepted; anything else throws
        // IllegalArgumentException.
        return Level.parse(getString(key, defaultValue));
    }

    /**
     * 名称 key に対応する文字を取得します。<br>
     * 対応する要素が存在しない場合は defaultValue を設定します。
     *
     * @param key プロパティキー
     * @param defaultValue 取得値がない場合の初期値
     */
    private String getString(final String key, final String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    /**
     * 名称 key に対応する文字の配列を取得します。<br>
     * 対応する要素が存在しない場合は defaultValue を設定します。
     *
     * @param key プロパティキー
     * @param defaultValue 取得値がない場合の初期値
     */
    private String[] getStringArray(final String key, final String defaultValue) {
        return StringUtils.split(getString(key, defaultValue), ARRAY_ELEMENTS_SEPARATOR);
    }

    /**
     * Returns the logger named by prefixing the application name, configuring it only on first
     * creation.
     */
    private Logger logger(final String name) {

        final String loggerName = toLoggerFullName(name);

        // Must be checked before Logger.getLogger, because that call registers the name, so a
        // later check would always be true and the logger would never be configured. Only the
        // first request for a name applies the level and handlers; later requests return the
        // logger unchanged.
        final boolean existsLogger = existsLogger(loggerName);

        final Logger result = Logger.getLogger(loggerName);

        if (!existsLogger) {
            setLoggerProperties(result);
        }

        return result;
    }

    /**
     * インスタンス化したロガーにレベル、ハンドラ、使用上位ハンドラを設定します。<br>
     * {@link #level logLevel} と {@link #handlers handlers} の
     * プロパティをつけたアプリケーションロガーに設定します。
     * 
     * <p>
     * ここで取得したロガーは使用上位ロガーを持たないロガーです。<br>
     * 例えば applicationName = xxx の場合、以下の Logger 名を持つロガーが生成されます。
     * <ul>
     * <li>xxx.com.example
     * <li>xxx.com.example.SampleClass
     * </ul>
     * 
     * これらの Logger は、使用上位ロガーを持たないので、javalogging API での 別途定義がなければ、
     * ルートロガーを自動的に使用しません。<br>
     * よって、以下の Logger が生成された場合は
     * <ul>
     * <li>com.example
     * </ul>
     * 
     * 対応する生成された Logger はルートロガーを利用することになります。
     * </p>
     * 
     * @param logger インスタンス化した Logger
     */
    private void setLoggerProperties(final Logger logger) {

        // ログ転送レベル
        logger.setLevel(level);

        // ハンドラ
        for (final Handler handler : logger.getHandlers()) {
            // getHandlers returns an array, so removing handlers from the logger inside this loop
            // does not disturb the iteration.
            logger.removeHandler(handler);
        }

        // Every logger created here shares these same Handler instances, so all of them write
        // through one FileHandler and one ConsoleHandler.
        for (final Handler handler : this.handlers) {
            logger.addHandler(handler);
        }

        // 親ハンドラロガーの設定を無効化
        logger.setUseParentHandlers(false);
    }

    private String toLoggerFullName(final String name) {
        return toFullName(LOGGER_NAME_SEPARATOR, applicationName, name);
    }
}
