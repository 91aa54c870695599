/*
 * Covers MtDate date ranges, construction, parsing, arithmetic, formatting, SQL conversions,
 * rejection of impossible values and Japanese era output. Most checks format with PATTERN so that
 * milliseconds are visible. Setters and adders return the date, so calls chain; copy gives an
 * instance whose changes leave the source untouched.
 */
package jp.co.beltera.ma_tanaka.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Locale;

import jp.co.beltera.ma_tanaka.lang.RangeFactory;

import org.apache.commons.lang3.Range;
import org.junit.Test;

/** {@link MtDate} {@link Week} {@link DateRangeFactory} のテストです。 */
public class MtDateTest {

	private static final String PATTERN = "yyyy/MM/dd HH:mm:ss.SSS";

	/** 日付の範囲を作ります。除外の端は1ミリ秒内側になります。 */
	@Test
	public void buildsDateRanges() {
		RangeFactory<Date> factory = DateRangeFactory.getInstance();
		Date from = MtDate.of(2024, 1, 1).toDate();
		Date to = MtDate.of(2024, 1, 2).toDate();
		// Exclusive ends step one millisecond inward: from midnight on January 1 the minimum
		// becomes .001, and the maximum becomes 23:59:59.999 on the day before the upper end.
		Range<Date> range = factory.betweenExclusiveOf(from, to);
		assertEquals("2024/01/01 00:00:00.001", MtDate.of(range.getMinimum()).format(PATTERN));
		assertEquals("2024/01/01 23:59:59.999", MtDate.of(range.getMaximum()).format(PATTERN));
		assertEquals(MtDate.MAX_DATE, factory.startingOn(from).getMaximum());
		// An open lower end is MIN_DATE, which formats as year 0001.
		assertEquals("0001/01/01 00:00:00.000", MtDate.of(factory.upTo(to).getMinimum()).format(PATTERN));
		assertSame(factory.unlimited(), factory.between(MtDate.MIN_DATE, MtDate.MAX_DATE));
	}

	/** 作成・解析・計算・書式・SQL型への変換です。 */
	@Test
	public void createsComputesAndFormats() {
		MtDate date = MtDate.of(2024, 1, 31, 13, 45, 30, 123);
		assertEquals("2024/01/31 13:45:30.123", date.format(PATTERN));
		assertEquals(Week.WEDNESDAY, date.getWeek());
		// The text fits only the second pattern, so parsing succeeds when any one of the given
		// patterns fits, milliseconds included.
		assertEquals(date, MtDate.of("2024-01-31 13:45:30.123", "yyyy/MM/dd", "yyyy-MM-dd HH:mm:ss.SSS"));
		// The second Monday of May 2024 is the 13th; the fifth Friday exists because May 2024 has
		// Fridays on the 3rd, 10th, 17th, 24th and 31st.
		assertEquals("2024/05/13", MtDate.of(2024, 5, Week.MONDAY, 2).format("yyyy/MM/dd"));
		assertEquals("2024/05/31", MtDate.of(2024, 5, Week.FRIDAY, 5).format("yyyy/MM/dd"));

		assertEquals("2024-01-31", date.toSQLDate().toString());
		// The SQL time prints without milliseconds, while the timestamp keeps .123.
		assertEquals("13:45:30", date.toSQLTime().toString());
		assertEquals("2024-01-31 13:45:30.123", date.toSQLTimestamp().toString());

		// addMonth clamps to the month's end: January 31 plus one month is February 29 in leap
		// year 2024, and date is unchanged because only the copy moved.
		MtDate copy = date.copy().addMonth(1);
		assertEquals("2024/02/29 13:45:30.123", copy.format(PATTERN));
		assertEquals("2024/01/31 13:45:30.123", date.format(PATTERN));
		assertEquals("2024/02/29 00:00:00.000", copy.clearTime().format(PATTERN));
		// One day after February 29 is March 1, and toLastTimeOfDay sets 23:59:59.999.
		assertEquals("2024/03/01 23:59:59.999", copy.addDay(1).toLastTimeOfDay().format(PATTERN));
		assertEquals("2025/04/30 10:00:00.000",
				MtDate.of(2024, 4, 3).setYear(2025).setHour(10).toLastDayOfMonth().format(PATTERN));
		assertTrue(copy.after(date) && date.before(copy));

		// Fiscal years start in April, so March 31 2024 still belongs to 2023.
		assertEquals(2023, MtDate.of(2024, 3, 31).getFiscalYear());
		assertEquals(2024, MtDate.of(2024, 4, 1).getFiscalYear());
		// 2000 is divisible by 400 and is leap; 1900 is divisible by 100 but not by 400 and is
		// not.
		assertTrue(MtDate.isLeapYear(2000) && MtDate.of(2024, 2, 29).isIntercalaryDay());
		assertFalse(MtDate.isLeapYear(1900) || MtDate.of(2024, 3, 1).isIntercalaryDay());
	}

	/** 存在しない値は IllegalArgumentException です。 */
	@Test
	public void refusesInvalidValues() {
		Runnable[] cases = { () -> Week.of(8), () -> MtDate.of(2024, 2, 30),
				() -> MtDate.of(2024, 13), () -> MtDate.of(2024, 1, 31).setMonth(2),
				() -> MtDate.of("2024/02/30", "yyyy/MM/dd") };
		for (Runnable each : cases) {
			try {
				each.run();
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
		try {
			// February 2024 has only four Mondays, so asking for the fifth throws its own
			// exception type.
			MtDate.of(2024, 2, Week.MONDAY, 5);
			fail();
		} catch (MtDate.NotFoundDayOfWeekInMonthException expected) {
		}
		MtDate date = MtDate.of(2024, 4, 30);
		try {
			date.setDay(31);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// A refused setter leaves the date as it was.
		assertEquals("2024/04/30", date.format("yyyy/MM/dd"));
	}

	/** 和暦の元号・年・年度と書式です。 */
	@Test
	public void formatsJapaneseEra() {
		MtDate date = MtDate.of(2024, 5, 3);
		assertEquals("令和", date.getJapaneseEra());
		assertEquals(6, date.getJapaneseYear());
		// 2024 is Reiwa 6, padded by yy; the Heisei formatter keeps counting Heisei years and
		// gives 36.
		assertEquals("令和06年05月03日", date.formatJapanese("GGGGyy年MM月dd日"));
		assertEquals("平成36年05月03日", date.formatJapaneseHeisei("GGGGyy年MM月dd日"));
		// March 31 2020 lies in the fiscal year that began April 2019, which is Reiwa year 1.
		assertEquals(1, MtDate.of(2020, 3, 31).getJapaneseFiscalYear());

		// The first year of an era prints as 元年, even with the yyyy pattern.
		assertEquals("令和元年", MtDate.of(2019, 5, 1).formatJapanese("GGGGyyyy年"));
		assertEquals("平成31年", MtDate.of(2019, 5, 1).formatJapaneseHeisei("GGGGyyyy年"));
		assertEquals("平成31年", MtDate.of(2019, 4, 30).formatJapaneseHeisei("GGGGyyyy年"));
		assertEquals("平成", MtDate.of(2019, 4, 30).getJapaneseEra());
		assertEquals(31, MtDate.of(2019, 4, 30).getJapaneseYear());

		// Switching the default locale to US shows that the era year does not depend on it; 2018
		// stays Heisei 30. The finally block restores the locale so other tests are not affected.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			assertEquals(30, MtDate.of(2018, 5, 3).getJapaneseYear());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
