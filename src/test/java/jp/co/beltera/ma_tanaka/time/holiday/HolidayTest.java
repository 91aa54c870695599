/*
 * Builds two holiday tables for each test instance. named holds year-limited named holidays plus a
 * leap day with no limit; calendar adds Sundays, Saturdays from 2025 and the whole named table.
 * The tests check the rules for composing tables, single-day matching, names, listings over a
 * range and business-day arithmetic, which skips every day that calendar matches.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;

import org.junit.Test;

/** 利用者が組み立てた休日表で {@link Holiday} を確かめるテストです。 */
public class HolidayTest {

  /**
   * JUnit creates a new instance for each test method, so additions made in one test never reach
   * another.
   */
  private final CompositeHoliday named = new CompositeHoliday();

  private final CompositeHoliday calendar = new CompositeHoliday();

  private final Holiday leapDay = MonthAndDayHoliday.Builder.of(2, 29).name("閏日").build();

  public HolidayTest() {
    // fromYear and toYear bound the applicable years inclusively; 成人の日 holds on 2025/01/13 but not
    // on 2026/01/12.
    named.add(MonthAndDayHoliday.Builder.of(1, 1).name("元日").fromYear(2020).build());
    named.add(MonthAndWeekAndDayOfWeekInMonthHoliday.Builder.of(1, Week.MONDAY, 2).name("成人の日").fromYear(2020)
        .toYear(2025).build());
    named.add(leapDay);
    calendar.add(new WeekHoliday(Week.SUNDAY));
    // This Saturday rule starts on 2025/01/01, so Saturday 2024/12/28 is a working day.
    calendar.add(new WeekHoliday("土曜休み", Week.SATURDAY,
        DateRangeFactory.getInstance().startingOn(MtDate.of(2025, 1, 1).toDate())));
    calendar.add(named);
  }

  static Date date(int year, int month, int day) {
    return MtDate.of(year, month, day).toDate();
  }

  /** yyyy/MM/dd=[名前] の並びにします。 */
  static String toText(Map<Date, Set<String>> dates) {
    StringBuilder result = new StringBuilder();
    for (Map.Entry<Date, Set<String>> each : dates.entrySet()) {
      result.append(MtDate.of(each.getKey()).format("yyyy/MM/dd")).append('=').append(each.getValue()).append(' ');
    }
    return result.toString().trim();
  }

  /** 休日の組み立てと、循環参照の拒否です。 */
  @Test
  public void buildsCompositeAndRefusesCircularReference() {
    // Adding named again is accepted, because it is already a direct child and creates no cycle.
    calendar.add(named);
    CompositeHoliday outer = new CompositeHoliday();
    outer.add(calendar);
    for (CompositeHoliday each : Arrays.asList(outer, calendar, named)) {
      try {
        // named sits inside calendar, which sits inside outer, so adding any of these to named
        // (named itself included) would form a cycle and is refused.
        named.add(each);
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
    assertTrue(outer.isMatch(date(2025, 1, 13)));

    try {
      // No month has a sixth Monday, so the builder refuses it.
      MonthAndWeekAndDayOfWeekInMonthHoliday.Builder.of(2, Week.MONDAY, 6);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  /** 休日の判定、休日名、期間内の休日一覧です。期間の年の端も確かめます。 */
  @Test
  public void answersMatchNamesAndDates() {
    assertTrue(calendar.isMatch(date(2020, 1, 1)));
    assertFalse(calendar.isMatch(date(2019, 1, 1)));
    assertTrue(calendar.isMatch(date(2025, 1, 13)));
    assertFalse(calendar.isMatch(date(2026, 1, 12)));
    assertFalse(calendar.isMatch(date(2024, 12, 28)));
    assertTrue(calendar.isMatch(date(2025, 1, 4)));
    // A null date matches nothing instead of throwing.
    assertFalse(calendar.isMatch((Date) null));

    assertEquals("[元日]", String.valueOf(calendar.matchNames(date(2023, 1, 1))));
    assertEquals("[土曜休み]", String.valueOf(calendar.matchNames(date(2025, 1, 4))));
    // Sundays match with an empty name set because that WeekHoliday has no name; a day that is not
    // a holiday gives null, not an empty set.
    assertEquals("[]", String.valueOf(calendar.matchNames(date(2025, 1, 5))));
    assertNull(calendar.matchNames(date(2025, 1, 7)));

    assertEquals("2025/01/01=[元日] 2025/01/04=[土曜休み] 2025/01/05=[] 2025/01/11=[土曜休み] 2025/01/12=[] "
        + "2025/01/13=[成人の日]", toText(calendar.matchDates(
            DateRangeFactory.getInstance().between(date(2025, 1, 1), date(2025, 1, 13)))));
    // Between 2021/03/01 and 2031/01/01 only the leap years 2024 and 2028 have February 29.
    assertEquals("2024/02/29=[閏日] 2028/02/29=[閏日]",
        toText(leapDay.matchDates(DateRangeFactory.getInstance().between(date(2021, 3, 1), date(2031, 1, 1)))));
  }

  /** 営業日の加算(前後)と、月の最初・最後の営業日です。 */
  @Test
  public void addsBusinessDays() {
    Date friday = MtDate.of(2025, 1, 10, 9, 30).toDate();
    // Friday the 10th plus one skips Saturday, Sunday and Monday the 13th (成人の日) and lands on
    // Tuesday the 14th; the 9:30 time is kept.
    assertEquals(MtDate.of(2025, 1, 14, 9, 30).toDate(), calendar.addBusinessDay(friday, 1));
    // Three business days back from Tuesday the 14th are Friday the 10th, Thursday the 9th and
    // Wednesday the 8th.
    assertEquals(MtDate.of(2025, 1, 8, 9, 30).toDate(), calendar.addBusinessDay(MtDate.of(2025, 1, 14, 9, 30)
        .toDate(), -3));
    assertEquals(friday, calendar.addBusinessDay(friday, 0));
    // January 1 is 元日, so the first business day is January 2 at midnight.
    assertEquals(date(2025, 1, 2), calendar.toFirstBussinessDayOfMonth(date(2025, 1, 20)));
    // May 31 2025 is a Saturday, so the last business day is Friday the 30th; the Calendar
    // overload answers with a Calendar.
    assertEquals(date(2025, 5, 30), calendar.toLastBussinessDayOfMonth(date(2025, 5, 10)));
    assertEquals(date(2025, 4, 30),
        calendar.toLastBussinessDayOfMonth(MtDate.of(2025, 4, 3).toCalendar()).getTime());
  }
}
