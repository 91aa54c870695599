/*
 * Lists the seven days of the week, numbered as Calendar.DAY_OF_WEEK numbers them, Sunday 1 to
 * Saturday 7, each with a one-character Japanese label; of() maps a number back to its constant
 * through a map filled once at class load.
 */
package jp.co.beltera.ma_tanaka.time;

import java.util.HashMap;
import java.util.Map;

public enum Week {
	SUNDAY(1, "日"), MONDAY(2, "月"), TUESDAY(3, "火"), WEDNESDAY(4, "水"), THURSDAY(
			5, "木"), FRIDAY(6, "金"), SATURDAY(7, "土");

	private static final Week[] VALUES = values();

	private static final Map<Integer, Week> WEEKS = new HashMap<Integer, Week>();
	static {
		for (final Week week : VALUES) {
			WEEKS.put(week.value, week);
		}
	}

	public static int count() {
		return VALUES.length;
	}

	/**
	 * Numbers outside 1 to 7 throw IllegalArgumentException instead of returning null.
	 */
	public static final Week of(final int value) {
		final Week result = WEEKS.get(value);
		if (result == null) {
			throw new IllegalArgumentException(String.format(
					"value is invalid.{value=%d}", value));
		}
		return result;
	}

	private final int value;
	private final String text;

	private Week(final int value, final String text) {
		this.value = value;
		this.text = text;
	}

	public String text() {
		return text;
	}

	public int value() {
		return value;
	}
}
