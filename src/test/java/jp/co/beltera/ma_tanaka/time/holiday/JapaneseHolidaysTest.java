/*
 * Checks the national holiday table against known dates: a full-year listing, yearly counts, the
 * substitute-holiday and citizens'-holiday rules with their start years, the year limits of
 * fixed-date and Monday holidays, and the equinox table. It also checks the company table, which
 * names national holidays such as 元日 too. A day that is no holiday gives the text "null", because
 * matchNames returns null.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import static jp.co.beltera.ma_tanaka.time.holiday.HolidayTest.date;
import static jp.co.beltera.ma_tanaka.time.holiday.HolidayTest.toText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;

import org.junit.Test;

/** {@link JapaneseHolidays} {@link EnergiaHoliday} のテストです。 */
public class JapaneseHolidaysTest {

  private final Holiday japanese = JapaneseHolidays.getInstance();

  private String between(Date from, Date to) {
    return toText(japanese.matchDates(DateRangeFactory.getInstance().between(from, to)));
  }

  private String names(int year, int month, int day) {
    return String.valueOf(japanese.matchNames(date(year, month, day)));
  }

  /** 1年分の祝日を名前つきで返します。 */
  @Test
  public void listsWholeYear() {
    // February 23 2020 is a Sunday, so the 24th is 振替休日; May 3 is a Sunday and May 4 and 5 are
    // holidays, so the substitute falls on the first weekday after the run, May 6.
    assertEquals("2020/01/01=[元日] 2020/01/13=[成人の日] 2020/02/11=[建国記念の日] 2020/02/23=[天皇誕生日] "
        + "2020/02/24=[振替休日] 2020/03/20=[春分の日] 2020/04/29=[昭和の日] 2020/05/03=[憲法記念日] "
        + "2020/05/04=[みどりの日] 2020/05/05=[こどもの日] 2020/05/06=[振替休日] 2020/07/23=[海の日] "
        + "2020/07/24=[スポーツの日] 2020/08/10=[山の日] 2020/09/21=[敬老の日] 2020/09/22=[秋分の日] "
        + "2020/11/03=[文化の日] 2020/11/23=[勤労感謝の日]", between(date(2020, 1, 1), date(2020, 12, 31)));
    // Each pair holds a year and its expected number of listed dates, substitute and citizens'
    // holidays included.
    int[][] counts = { { 2019, 22 }, { 2021, 17 }, { 2024, 21 }, { 2026, 18 } };
    for (int[] each : counts) {
      assertEquals(each[1], japanese.matchDates(
          DateRangeFactory.getInstance().between(date(each[0], 1, 1), date(each[0], 12, 31))).size());
    }
  }

  /** 振替休日: 連休の後の最初の平日、施行日より前は無し、期間の途中から数えても見つかります。 */
  @Test
  public void appliesTransferRule() {
    assertEquals("[振替休日]", names(2020, 5, 6));
    // In 1973 both April 29 and February 11 are Sundays, but only April 30 becomes 振替休日, so the
    // rule starts between those dates.
    assertEquals("[振替休日]", names(1973, 4, 30));
    assertEquals("null", names(1973, 2, 12));
    // May 3 2026 is a Sunday; a range starting on May 5 still finds the May 6 substitute, while a
    // range starting on May 7 finds nothing.
    assertEquals("2026/05/05=[こどもの日] 2026/05/06=[振替休日]", between(date(2026, 5, 5), date(2026, 5, 10)));
    assertEquals("", between(date(2026, 5, 7), date(2026, 5, 10)));
  }

  /** 国民の休日: 祝日に挟まれた日、施行日より前は無し、期間の外の日は含めません。 */
  @Test
  public void appliesCitizensRule() {
    // Each of these days lies between two holidays, such as April 30 2019 between 昭和の日 and
    // 天皇の即位の日, and September 22 2026 between 敬老の日 and 秋分の日; 1985 is before the rule applies.
    assertEquals("[国民の休日]", names(2019, 4, 30));
    assertEquals("[国民の休日]", names(2019, 5, 2));
    assertEquals("[国民の休日]", names(2026, 9, 22));
    assertEquals("[国民の休日]", names(1988, 5, 4));
    assertEquals("null", names(1985, 5, 4));
    // A one-day range still finds the day even though both holidays that enclose it lie outside
    // the range.
    assertEquals("2019/04/30=[国民の休日]", between(date(2019, 4, 30), date(2019, 4, 30)));
    assertTrue(between(date(2019, 5, 1), date(2019, 5, 31)).startsWith("2019/05/01=[天皇の即位の日] 2019/05/02=[国民の休日]"));
  }

  /** 月日の祝日と第n月曜日の祝日の、年の端です。 */
  @Test
  public void boundsFixedDaysAndMondaysByYear() {
    // April 29 is 天皇誕生日 up to 1988, みどりの日 from 1989 and 昭和の日 by 2007; 天皇誕生日 is on December 23 in
    // 2018, not in 2019, and on February 23 from 2020.
    assertEquals("[天皇誕生日]", names(1988, 4, 29));
    assertEquals("[みどりの日]", names(1989, 4, 29));
    assertEquals("[昭和の日]", names(2007, 4, 29));
    assertEquals("[天皇誕生日]", names(2018, 12, 23));
    assertEquals("null", names(2019, 12, 23));
    assertEquals("[天皇誕生日]", names(2020, 2, 23));
    // 成人の日 moves from January 15 in 1999 to the second Monday, January 10, in 2000; 海の日 moves from
    // July 20 in 2002 to the third Monday, July 21, in 2003.
    assertEquals("[成人の日]", names(1999, 1, 15));
    assertEquals("[成人の日]", names(2000, 1, 10));
    assertEquals("[海の日]", names(2002, 7, 20));
    assertEquals("[海の日]", names(2003, 7, 21));
    assertEquals("null", names(2020, 7, 20));
    assertEquals("[海の日]", names(2022, 7, 18));
    // 建国記念の日 starts in 1967, and the 1959 entry is a one-off dated holiday.
    assertEquals("null", names(1966, 2, 11));
    assertEquals("[建国記念の日]", names(1967, 2, 11));
    assertEquals("[皇太子明仁親王の結婚の儀]", names(1959, 4, 10));
  }

  /** 春分の日・秋分の日の表を、年を4で割った余りの異なる年で確かめます。 */
  @Test
  public void followsEquinoxTable() {
    // In 1948 the listing starts with the autumnal equinox, so the table has no earlier holiday
    // that year.
    assertTrue(between(date(1948, 1, 1), date(1948, 12, 31)).startsWith("1948/09/23=[秋分の日]"));
    assertTrue(between(date(1949, 1, 1), date(1949, 12, 31)).contains("1949/03/21=[春分の日]"));
    assertEquals("[春分の日]", names(1960, 3, 20));
    assertEquals("[秋分の日]", names(1979, 9, 24));
    assertEquals("[秋分の日]", names(2012, 9, 22));
    assertEquals("[春分の日]", names(2022, 3, 21));
    assertEquals("[春分の日]", names(2026, 3, 20));
    assertEquals("[秋分の日]", names(2099, 9, 23));
  }

  /** 会社の休日表: 年末年始・創立記念日・土曜日の開始・祝日と営業日です。 */
  @Test
  public void appliesCompanyHolidays() {
    Holiday company = EnergiaHoliday.getInstance();
    // From Monday 2026/12/28 the next business day is Monday 2027/01/04, so every day from
    // December 29 to January 3 counts as closed; minus one returns to December 28.
    assertEquals(date(2027, 1, 4), company.addBusinessDay(date(2026, 12, 28), 1));
    assertEquals(date(2026, 12, 28), company.addBusinessDay(date(2027, 1, 4), -1));
    assertEquals("[年末年始]", String.valueOf(company.matchNames(date(2028, 12, 31))));
    assertEquals("[元日]", String.valueOf(company.matchNames(date(2027, 1, 1))));
    assertEquals("[創立記念日]", String.valueOf(company.matchNames(date(2026, 5, 1))));
    // 1950/12/29 is not closed, and Saturday 1989/09/30 is open while Saturday 1989/10/07 is
    // closed, so these rules start between those dates.
    assertFalse(company.isMatch(date(1950, 12, 29)));
    assertFalse(company.isMatch(date(1989, 9, 30)));
    assertTrue(company.isMatch(date(1989, 10, 7)));
    // May 1 2026 is 創立記念日, followed by the weekend and the holidays of May 4 to 6, so the first
    // business day is the 7th.
    assertEquals(date(2026, 5, 7), company.toFirstBussinessDayOfMonth(date(2026, 5, 20)));
  }
}
