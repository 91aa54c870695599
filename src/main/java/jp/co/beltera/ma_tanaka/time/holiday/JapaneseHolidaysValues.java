/*
 * Loads japanese_holidays_values.yaml as UTF-8 once, when the enum is initialized, and hands the
 * same map to every create() caller, so any change to it is seen by all.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Map;

import jp.co.beltera.ma_tanaka.io.ResourceLoadUtils;

import org.apache.commons.collections4.Factory;

/**
 * {@link JapaneseHolidaysValues} は日本の祝日の設定値へアクセスするクラスです。
 * 
 */
enum JapaneseHolidaysValues implements Factory<Map<String, Object>> {
    INSTANCE;

    private static final String FILE_NAME = "japanese_holidays_values.yaml";
    private static final String CHARSET_NAME = "UTF-8";

    @SuppressWarnings("unchecked")
    private final Map<String, Object> values = (Map<String, Object>) ResourceLoadUtils.loadYAML(
        getClass(), FILE_NAME, CHARSET_NAME);

    @Override
    public Map<String, Object> create() {
        return values;
    }
}
