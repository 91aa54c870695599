/*
 * Holds the single national-holiday definition built by JapaneseHolidaysFactory at class load and
 * returns it.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

/**
 * 日本国内法による祝日の定義です。<br>
 *
 *
 */
public class JapaneseHolidays {

  private static final Holiday INSTANCE = JapaneseHolidaysFactory.INSTANCE.create();

  public static Holiday getInstance() {
    return INSTANCE;
  }

  private JapaneseHolidays() {
  }
}
