/*
 * Uses the reflection helpers to read a private static field and to call private static and
 * instance methods. It builds an MtDate through its Calendar constructor, then writes a field that
 * is declared in a superclass of WeekHoliday. Every result is checked against the real classes.
 */
package jp.co.beltera.ma_tanaka.test;

import static jp.co.beltera.ma_tanaka.test.TestUtils.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;
import jp.co.beltera.ma_tanaka.time.holiday.WeekHoliday;
import jp.co.beltera.ma_tanaka.util.CSVHandler;

import org.junit.Test;

/** {@link TestUtils} のテストです。 */
public class TestUtilsTest {

	/** private なフィールド・メソッド・コンストラクタに届きます。 */
	@Test
	public void reachesPrivateMembers() {
		assertEquals("MS932", TestUtils.getStaticField(CSVHandler.class, "DEFAULT_CHARSET_NAME"));
		assertEquals(4, (int) TestUtils.invokeStaticMethod(MtDate.class, "toStandardMonthValue", 5));

		Calendar cal = MtDate.of(2024, 3, 1).toCalendar();
		// param pairs a declared parameter type with its value, which selects the constructor that
		// takes a Calendar; assertSame then shows the object keeps that very Calendar.
		MtDate date = TestUtils.newInstance(MtDate.class, param(Calendar.class, cal));
		assertSame(cal, TestUtils.getField("cal", date));
		assertTrue(TestUtils.<Boolean> invokeMethod("beforeApril", date));
		assertEquals(2024, (int) TestUtils.invokeMethod("get", date, param(int.class, Calendar.YEAR)));

		// period is declared two classes up, in Holiday; a holiday without a period matches no day.
		WeekHoliday holiday = new WeekHoliday(Week.SUNDAY);
		TestUtils.setField("period", holiday, null);
		assertFalse(holiday.isMatch(MtDate.of(2024, 3, 3).toDate()));
	}
}
