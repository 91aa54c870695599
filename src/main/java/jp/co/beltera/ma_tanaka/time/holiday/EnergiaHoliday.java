/*
 * Builds a single shared composite holiday once, during class initialization, and returns it from
 * getInstance. It is made of Sundays, Saturdays from 1 October 1989, the national holidays, 29 to
 * 31 December from 1951, and 2 January, 3 January and 1 May from 1952.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;

import org.apache.commons.collections4.Factory;

/**
 * 会社独自の休日テーブルです。<br>
 *
 *
 */
public class EnergiaHoliday {

  /**
   * The anonymous factory is created and called immediately, so the composite is filled before any
   * caller can see it.
   */
  private static final Holiday INSTANCE = new Factory<Holiday>(){
    @Override
    public Holiday create() {
      CompositeHoliday result = new CompositeHoliday();
      result.add(new WeekHoliday(Week.SUNDAY));
      result.add(new WeekHoliday(Week.SATURDAY, DateRangeFactory.getInstance().startingOn(MtDate.of(1989, 10, 1).toDate())));
      result.add(JapaneseHolidays.getInstance());
      result.add(MonthAndDayHoliday.Builder.of(12, 29).name("年末年始").fromYear(1951).build());
      result.add(MonthAndDayHoliday.Builder.of(12, 30).name("年末年始").fromYear(1951).build());
      result.add(MonthAndDayHoliday.Builder.of(12, 31).name("年末年始").fromYear(1951).build());
      result.add(MonthAndDayHoliday.Builder.of(1, 2).name("年末年始").fromYear(1952).build());
      result.add(MonthAndDayHoliday.Builder.of(1, 3).name("年末年始").fromYear(1952).build());
      result.add(MonthAndDayHoliday.Builder.of(5, 1).name("創立記念日").fromYear(1952).build());
      return result;
    }}.create();

  /**
   * インスタンスを返します。<br>
   *
   */
  public static Holiday getInstance() {
    return INSTANCE;
  }

  private EnergiaHoliday() {
  }

}
