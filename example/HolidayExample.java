/*
 * Prints every Japanese holiday in the year given as the first argument, one line per date with
 * its names joined by "・". It then prints the date that falls one business day after December 28
 * of that year under the company holiday table.
 */
import java.util.Date;
import java.util.Map;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.holiday.EnergiaHoliday;
import jp.co.beltera.ma_tanaka.time.holiday.JapaneseHolidays;

/** 指定した年の日本の祝日を名前つきで表示し、会社の休日表で営業日を1日加算した例を表示します。 */
public class HolidayExample {

	public static void main(String[] args) {
		// The year must be given as decimal digits; with no argument this throws
		// ArrayIndexOutOfBoundsException, and with other text it throws NumberFormatException.
		int year = Integer.parseInt(args[0]);

		Map<Date, Set<String>> holidays = JapaneseHolidays.getInstance().matchDates(
				DateRangeFactory.getInstance().between(MtDate.of(year, 1, 1).toDate(), MtDate.of(year, 12, 31).toDate()));
		System.out.println(String.format("%d年の祝日 (%d日)", year, holidays.size()));
		for (Map.Entry<Date, Set<String>> holiday : holidays.entrySet()) {
			System.out.println(MtDate.of(holiday.getKey()).format("yyyy/MM/dd(E) ") + String.join("・", holiday.getValue()));
		}

		MtDate from = MtDate.of(year, 12, 28);
		// The company table skips its year-end days, so for 2026 the result is 2027/01/04, as
		// JapaneseHolidaysTest expects.
		Date next = EnergiaHoliday.getInstance().addBusinessDay(from.toDate(), 1);
		System.out.println(from.format("yyyy/MM/dd(E)") + " の1営業日後: " + MtDate.of(next).format("yyyy/MM/dd(E)"));
	}
}
