/*
 * Holds one mutable point in time as a java.util.Calendar, a java.util.Date or both, with fluent
 * getters, setters and adders that change the instance in place and return it. cal() builds the
 * Calendar from the Date on demand, and date() rebuilds the Date whenever the Calendar no longer
 * equals the copy it was last taken from, so both views follow each change. Setters run with
 * leniency off and roll back a refused value. Months are 1-based in the public methods and 0-based
 * inside. Japanese-era formatting rewrites years counted in FINAL_ERA as NEW_ERA years, and the
 * reverse.
 */
package jp.co.beltera.ma_tanaka.time;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Equality, ordering and hashCode go by the instant alone, so instances built from Calendars in
 * different time zones are equal when they name the same millisecond.
 */
public final class MtDate implements Comparable<MtDate> {
	private static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy/MM/dd(E) HH:mm:ss SSS";
	private static final String JAPANESE_ERA_PATTERN = "GGGG";//和暦の元号
	private static final String JAPANESE_YEAR_PATTERN = "y";//和暦の年
	private static final String FINAL_ERA = "平成";
	private static final String NEW_ERA = "令和";
	private static final String FINAL_ERA_INITIAL = "H";
	private static final String NEW_ERA_INITIAL = "R";
	private static final String FINAL_ERA_YMD = "2019/4/30";//平成の最終日
	private static final String FINAL_ERA_YMD_PATTERN = "yyyy/M/d";//平成の最終日の書式
	private static final int FINAL_ERA_YEAR = 30;//改元 和暦差分 30年 平成 31年 令和01年
	/**
	 * The ordinal is the index into the positional values of of(int, int...), so the order year,
	 * month, day, hour, minute, second, millisecond must stay as it is.
	 */
	private enum Field {
		YEAR(Calendar.YEAR), MONTH(Calendar.MONTH), DAY(Calendar.DATE), HOUR(
				Calendar.HOUR_OF_DAY), MINUTE(Calendar.MINUTE), SECOND(
				Calendar.SECOND), MILLISECOND(Calendar.MILLISECOND);

		final static Field[] VALUES = values();

		final int value;

		Field(final int value) {
			this.value = value;
		}
	}

	private static class FieldParameter {
		final int field;
		final int valueOrAmount;

		FieldParameter(final Field field, final int valueOrAmount) {
			this(field.value, valueOrAmount);
		}

		FieldParameter(final int field, final int valueOrAmount) {
			this.field = field;
			this.valueOrAmount = valueOrAmount;
		}
	}

	public static final class NotFoundDayOfWeekInMonthException extends
			IllegalArgumentException {
		private NotFoundDayOfWeekInMonthException(final int year,
				final int month, final Week week, final int dayOfWeekInMonth) {
			super(
					String.format(
							"dayOfWeekInMonth is not found in month.{year=%d, month=%d, week=%s, dayOfWeekInMonth=%d}",
							year, month, week, dayOfWeekInMonth));
		}
	}

	/**
	 * The JP variant makes SimpleDateFormat use the Japanese imperial calendar, so G gives the era
	 * and y the year within it.
	 */
	private static final Locale JAPANESE_LOCALE = new Locale(
			"ja", "JP", "JP");
	/**
	 * Read for its field ranges, its calendar class and, when MIN_DATE is built, its year; it is
	 * never changed after class load.
	 */
	private static final Calendar ONE_DAY = getCalendar();
	private static final int MONTH_INDEX = Field.MONTH.ordinal();
	/**
	 * Four entries (7 fields minus HOUR's ordinal 3), HOUR to MILLISECOND each set to 0;
	 * clearTime() applies them to reach midnight.
	 */
	private static final FieldParameter[] MIN_TIME_FIELD_PARAMS = new FieldParameter[Field.VALUES.length
			- Field.HOUR.ordinal()];
	static {
		for (int i = 0; i < MIN_TIME_FIELD_PARAMS.length; i++) {
			MIN_TIME_FIELD_PARAMS[i] = new FieldParameter(Field.VALUES[Field.HOUR.ordinal() + i], 0);
		}
	}
	public static final Date MAX_DATE = new Date(Long.MAX_VALUE);
	public static final Date MIN_DATE;
	static {
		// Starts one millisecond before the current year, then sets every field from YEAR to
		// MILLISECOND to its actual minimum in Field order; with a GregorianCalendar this gives
		// year 1, month index 0, day 1, 00:00:00.000.
		MtDate date = MtDate.of(ONE_DAY.get(Field.YEAR.value)).toJustBefore();
		FieldParameter[] params = new FieldParameter[Field.VALUES.length];
		for (int i = 0; i < params.length; i++) {
			params[i] = new FieldParameter(Field.VALUES[i], date.getActualMinimum(Field.VALUES[i]));
		}
		date = date.set(params);
		MIN_DATE = date.toDate();
	}
	/**
	 * With a GregorianCalendar this is ceil(31 / 7) = 5, the most times one weekday can occur in a
	 * month.
	 */
	private static final int MAX_DAY_OF_WEEK_IN_MONTH = (int) Math.ceil((double) MtDate
			.getMaximum(Field.DAY.value) / Week.count());

	private static int[] concate(final int firstValue, final int... remainingValues) {
		return ArrayUtils.add(remainingValues, 0, firstValue);
	}

	private static <T> T[] concate(final T firstValue, final T... remainingValues) {
		return ArrayUtils.add(remainingValues, 0, firstValue);
	}

	private static Calendar copyOf(final Calendar cal) {
		return createCalendar(cal.getTimeInMillis());
	}

	private static Calendar createCalendar(final long millis) {
		final Calendar result = getCalendar();
		result.setTimeInMillis(millis);
		return result;
	}

	private static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * Ranges come from ONE_DAY, so they are the widest the calendar allows for any date, e.g. 31
	 * for the day, not the length of a given month.
	 */
	public static int getMaximum(final int field) {

		return ONE_DAY.getMaximum(field);
	}

	public static int getMinimum(final int field) {
		return ONE_DAY.getMinimum(field);
	}
	/**
	 * 閏日チェック
	 * @param int month 月 Month
	 * @param int day 日 Day
	 * @return boolean if TRUE 閏日true
	 */
	public static boolean isIntercalaryDay(final int month, final int day) {
		if (month == 2 && day == 29) {
			return true;
		}
		return false;
	}
	/**
	 * 閏年チェック
	 * @param int year 年 Year
	 * @return boolean if TRUE 閏年true
	 */
	public static boolean isLeapYear(final int year) {
		// Any other Calendar class returned by Calendar.getInstance() makes this throw.
		if (ONE_DAY instanceof GregorianCalendar) {
			return ((GregorianCalendar) ONE_DAY).isLeapYear(year);
		}
		throw new UnsupportedOperationException(String.format(
				"class of Calendar is not GregorianCalendar.{class=%s}",
				ONE_DAY.getClass()));
	}

	public static boolean isValid(final int field, final int value) {
		if (value < getMinimum(field) || value > getMaximum(field)) {
			return false;
		}

		return true;
	}

	private static <T> T notNull(final T object) {
		return Validate.notNull(object);
	}

	public static MtDate now() {
		return of(getCalendar());
	}

	public static MtDate of(final Calendar cal) {
		return new MtDate(cal);
	}

	public static MtDate of(final Date date) {
		return new MtDate(date);
	}

	/**
	 * Values run year, month (1-based), day, hour, minute, second, millisecond; omitted trailing
	 * fields keep their cleared values, so of(2024, 3) is day 1 of month 3 at 00:00:00.000.
	 */
	public static MtDate of(final int year, final int... remainingValues) {
		final Calendar cal = getCalendar();
		cal.clear();

		return MtDate.of(cal).set(toFieldParams(year, remainingValues));
	}

	public static MtDate of(final int year, final int month, final Week week,
			final int dayOfWeekInMonth) {
		notNull(week);
		validateDayOfWeekInMonth(dayOfWeekInMonth);

		final MtDate result = of(year, month);

		// gap is how far the wanted weekday lies after the month's first weekday; when negative,
		// its first occurrence is already in the next week, so one week less is added. Example:
		// month starting Wednesday (4), second Monday (2): gap -2, amount 2 × 7 - 2 = 12, day 13;
		// first Friday (6): gap 2, amount 0 × 7 + 2 = 2, day 3.
		final int gap = week.value() - result.getWeek().value();
		final int amount = (dayOfWeekInMonth - (gap < 0 ? 0 : 1)) * Week.count() + gap;
		// 1 + amount is the day of month reached; asking for a fifth Monday in a month with only
		// four fails here.
		if ((1 + amount) > result.getLastDayOfMonth()) {
			throw new NotFoundDayOfWeekInMonthException(year, month, week,
					dayOfWeekInMonth);
		}

		return result.addDay(amount);
	}

	public static MtDate of(final String dateString, final String pattern,
			final String... otherPatterns) {
		// DateUtils.parseDateStrictly tries the patterns in order with leniency off; a string
		// matching none becomes IllegalArgumentException.
		return of(parseDate(dateString, concate(pattern, otherPatterns)));
	}

	private static Date parseDate(final String str,
			final String... parsePatterns) {
		try {
			return DateUtils.parseDateStrictly(str, parsePatterns);
		} catch (final ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Calendar toCalendar(final Date date) {
		return createCalendar(date.getTime());
	}

	public static MtDate today() {
		return now().clearTime();
	}

	private static FieldParameter[] toFieldParams(final int year,
			final int... remainingValues) {
		if (remainingValues.length > (Field.VALUES.length - 1)) {
			throw new ArrayIndexOutOfBoundsException("too many args.");
		}

		final int[] values = concate(year, remainingValues);
		// The month is made 0-based before validation, so month 12 is checked as 11 and passes,
		// while month 13 fails.
		toStandardDateFieldValues(values);
		validateFieldValues(values);

		return toFieldParams(values);
	}

	private static FieldParameter[] toFieldParams(final int[] values) {
		final FieldParameter[] result = new FieldParameter[values.length];

		for (int i = 0; i < result.length; i++) {
			result[i] = new FieldParameter(Field.VALUES[i], values[i]);
		}

		return result;
	}

	private static int toNaturalMonthValue(final int standardMonthValue) {
		return standardMonthValue + 1;
	}

	private static void toStandardDateFieldValues(final int... values) {
		if (values.length > MONTH_INDEX) {
			values[MONTH_INDEX] = toStandardMonthValue(values[MONTH_INDEX]);
		}
	}

	private static int toStandardMonthValue(final int naturalMonthValue) {
		return naturalMonthValue - 1;
	}

	private static int valid(final Field field, final int value) {
		return valid(field.value, value);
	}

	private static int valid(final int field, final int value) {
		if (!isValid(field, value)) {
			throw new IllegalArgumentException(String.format(
					"value is invalid.{field=%d, value=%d}", field, value));
		}

		return value;
	}

	private static void validateDayOfWeekInMonth(final int dayOfWeekInMonth) {
		if ((dayOfWeekInMonth < 1) || (dayOfWeekInMonth > MAX_DAY_OF_WEEK_IN_MONTH)) {
			throw new IllegalArgumentException(String.format(
					"dayOfWeekInMonth is invalid.{value=%d}", dayOfWeekInMonth));
		}
	}

	private static void validateFieldValues(final int[] values) {
		// Checks only each field's calendar-wide range; a day of 31 in a 30-day month passes here
		// and is refused by set().
		for (int i = 0; i < values.length; i++) {
			valid(Field.VALUES[i], values[i]);
		}
	}

	/**
	 * At least one of cal and date is non-null from construction on; sourceOfDate is a private
	 * copy of cal taken when date was last computed.
	 */
	private Calendar cal;
	private Date date;
	private Calendar sourceOfDate;

	/**
	 * The Calendar is held, not copied, so add and set calls change the caller's Calendar, and the
	 * caller's own changes show in this instance.
	 */
	private MtDate(final Calendar cal) {
		this.cal = notNull(cal);
	}

	private MtDate(final Date date) {
		this.date = notNull(date);
	}

	private MtDate add(final Field field, final int amount) {
		return add(field.value, amount);
	}

	/**
	 * Calendar.add carries overflow into larger fields and clamps the day, so adding one month to
	 * a 31st gives the last day of a shorter next month.
	 */
	private MtDate add(final int field, final int amount) {
		cal().add(field, amount);

		return this;
	}

	public MtDate addDay(final int amount) {
		return add(Field.DAY, amount);
	}

	public MtDate addHour(final int amount) {
		return add(Field.HOUR, amount);
	}

	public MtDate addMillisecond(final int amount) {
		return add(Field.MILLISECOND, amount);
	}

	public MtDate addMinute(final int amount) {
		return add(Field.MINUTE, amount);
	}

	public MtDate addMonth(final int amount) {
		return add(Field.MONTH, amount);
	}

	public MtDate addSecond(final int amount) {
		return add(Field.SECOND, amount);
	}

	public MtDate addYear(final int amount) {
		return add(Field.YEAR, amount);
	}

	public boolean after(final Calendar when) {
		return after(when.getTime());
	}

	public boolean after(final Date when) {
		if (compareTo(when) > 0) {
			return true;
		}

		return false;
	}

	public boolean after(final MtDate when) {
		return after(when.date());
	}

	public boolean before(final Calendar when) {
		return before(when.getTime());
	}

	public boolean before(final Date when) {
		if (compareTo(when) < 0) {
			return true;
		}

		return false;
	}

	public boolean before(final MtDate when) {
		return before(when.date());
	}

	/**
	 * Months 1 to 3 belong to the previous fiscal year, e.g. month 3 of 2024 gives fiscal year
	 * 2023 and month 4 gives 2024.
	 */
	private boolean beforeApril() {
		if (getMonth() < 4) {
			return true;
		}
		return false;
	}

	private Calendar cal() {
		if (cal == null) {
			cal = toCalendar(date());
		}

		// Forces the time to be computed from pending field changes, which is where a strict
		// Calendar throws for an invalid field.
		cal.getTimeInMillis();

		return cal;
	}

	public MtDate clearTime() {
		return set(MIN_TIME_FIELD_PARAMS);
	}

	private int compareTo(final Date o) {
		return date().compareTo(o);
	}

	@Override
	public int compareTo(final MtDate o) {
		return compareTo(o.date());
	}

	public MtDate copy() {
		return of(copyOf(cal()));
	}

	private Date date() {
		// Calendar.equals compares the instant and settings such as time zone and leniency, so any
		// change to cal yields a fresh Date on the next call.
		if ((date == null) || ((cal != null) && !cal.equals(sourceOfDate))) {
			sourceOfDate = copyOf(cal);
			date = sourceOfDate.getTime();
		}

		return date;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final MtDate other = (MtDate) obj;
		if (compareTo(other) == 0) {
			return true;
		}

		return false;
	}

	public String format(final String pattern) {
		return DateFormatUtils.format(cal(), pattern);
	}

	public String formatJapanese(final String pattern) {
		String jpPattern = pattern;
		String jpDate = new SimpleDateFormat(jpPattern, JAPANESE_LOCALE)
				.format(date());
		final String checkDate = new SimpleDateFormat("G",
				JAPANESE_LOCALE).format(date());
		// When the calendar already reports the NEW_ERA initial, the plain result above is
		// returned unchanged.
		if (!checkDate.equals(NEW_ERA_INITIAL)) {
			Date heiseiLastYmd;
			try {
				// Parsed with FINAL_ERA_YMD_PATTERN, whatever the default locale, as the start of that
				// day, and compared with the last moment of that day; if parsing fails the method
				// returns null.
				heiseiLastYmd = new SimpleDateFormat(FINAL_ERA_YMD_PATTERN).parse(
						FINAL_ERA_YMD);
				final int diff = date().compareTo(MtDate.of(heiseiLastYmd).toLastTimeOfDay().toDate());
				// Instants up to the last millisecond of FINAL_ERA_YMD keep the plain result;
				// later ones, still counted in FINAL_ERA, are rewritten.
				if (diff > 0) {
					final StringBuilder sbPattern = new StringBuilder();
					final StringBuilder sbYear = new StringBuilder();
					// c trails the index by one, so the pass with i equal to the length handles
					// the last character and flushes a trailing run of y letters; an empty pattern
					// throws StringIndexOutOfBoundsException here.
					char c = pattern.charAt(0);
					for (int i = 1; i <= pattern.length(); i++) {
						if (c == JAPANESE_YEAR_PATTERN.charAt(0)
								&& i != pattern.length()) {
							sbYear.append(c);
						} else {
							if (c == JAPANESE_YEAR_PATTERN.charAt(0)) {
								sbYear.append(c);
							}
							if (sbYear.length() != 0) {
								jpDate = new SimpleDateFormat(
										sbYear.toString(), JAPANESE_LOCALE)
										.format(date());
								// The run is formatted alone as a FINAL_ERA year count and
								// FINAL_ERA_YEAR is taken off, e.g. 32 - 30 = 2.
								jpDate = String.valueOf(Integer
										.parseInt(jpDate) - FINAL_ERA_YEAR);
								// Padding follows run length: four or more letters turn year 1
								// into 元; three letters give 002 for 2 and 012 for 12; two letters
								// give 02 for 2; one letter adds nothing.
								if (sbYear.length() >= 4
										&& jpDate.equals("1")) {
									jpDate = "元";
								}
								if (sbYear.length() == 3
										&& Integer.parseInt(jpDate) < 10) {
									jpDate = "00" + jpDate;
								} else if (sbYear.length() == 3
										|| (sbYear.length() == 2 && Integer
										.parseInt(jpDate) < 10)) {
									jpDate = "0" + jpDate;
								}
								// The digits enter the new pattern as literal text, since
								// SimpleDateFormat copies non-letters unchanged.
								sbPattern.append(jpDate);
								sbYear.delete(0, sbYear.length());
							}
							if (c != JAPANESE_YEAR_PATTERN.charAt(0)) {
								sbPattern.append(c);
							}
						}
						if (i != pattern.length()) {
							c = pattern.charAt(i);
						}
					}
					jpPattern = sbPattern.toString();
					jpDate = new SimpleDateFormat(jpPattern, JAPANESE_LOCALE)
							.format(date());
					// G still yields FINAL_ERA text, so it is swapped for NEW_ERA's; e.g. GGGGyy年
					// on an instant counted as 平成32 becomes 令和02年.
					if (jpDate.contains(FINAL_ERA_INITIAL)) {
						jpDate = jpDate.replace(FINAL_ERA_INITIAL,
								NEW_ERA_INITIAL);
					}
					if (jpDate.contains(FINAL_ERA)) {
						jpDate = jpDate.replace(FINAL_ERA, NEW_ERA);
					}
				}

			} catch (final ParseException e) {
				return null;
			}
		}
		return jpDate;
	}

	public String formatJapaneseHeisei(final String pattern) {
		String jpPattern = pattern;
		// Kept only when the instant is not after the start of FINAL_ERA_YMD.
		String jpDate = formatJapanese(pattern);
		final String checkDate = new SimpleDateFormat("G", JAPANESE_LOCALE).format(date());
		Date heiseiLastYmd;
		try {
			heiseiLastYmd = new SimpleDateFormat(FINAL_ERA_YMD_PATTERN).parse(FINAL_ERA_YMD);
			// Compares with the start of FINAL_ERA_YMD rather than its last moment, so every later
			// instant, that day's included, is rewritten.
			final int diff = date().compareTo(heiseiLastYmd);
			if (diff > 0) {
				final StringBuilder sbPattern = new StringBuilder();
				final StringBuilder sbYear = new StringBuilder();
				char c = pattern.charAt(0);
				for (int i = 1; i <= pattern.length(); i++) {
					if (c == JAPANESE_YEAR_PATTERN.charAt(0)
							   && i != pattern.length()) {
						sbYear.append(c);
					} else {
						if (c == JAPANESE_YEAR_PATTERN.charAt(0)) {
							sbYear.append(c);
						}
						if (sbYear.length() != 0) {
							jpDate = new SimpleDateFormat(sbYear.toString(), JAPANESE_LOCALE).format(date());
							// FINAL_ERA_YEAR is added back so the year reads as a FINAL_ERA count,
							// e.g. 5 + 30 = 35; a year already counted that way is copied as
							// formatted.
							if (checkDate.equals(NEW_ERA_INITIAL)) {
								// Four or more y letters format the first year as 元, which is read as 1.
								jpDate = String.valueOf(Integer.parseInt(jpDate.replace("元", "1")) + FINAL_ERA_YEAR);
								// Only a three-letter run is padded, and only values up to 99,
								// e.g. 35 becomes 035.
								if (sbYear.length() == 3
										&& Integer.parseInt(jpDate) <= 99) {
									jpDate = "0" + jpDate;
								}
							}
							sbPattern.append(jpDate);
							sbYear.delete(0, sbYear.length());
						}
						if (c != JAPANESE_YEAR_PATTERN.charAt(0)) {
							sbPattern.append(c);
						}
					}
					if (i != pattern.length()) {
						c = pattern.charAt(i);
					}
				}
				jpPattern = sbPattern.toString();
				jpDate = new SimpleDateFormat(jpPattern, JAPANESE_LOCALE)
						.format(date());
				// Swaps NEW_ERA's initial and name back, so GGGGyy年 in the fifth NEW_ERA year
				// gives 平成35年.
				if (jpDate.contains(NEW_ERA_INITIAL)) {
					jpDate = jpDate.replace(NEW_ERA_INITIAL,
							FINAL_ERA_INITIAL);
				}
				if (jpDate.contains(NEW_ERA)) {
					jpDate = jpDate.replace(NEW_ERA, FINAL_ERA);
				}
			}
		} catch (final ParseException e) {
			return null;
		}
		return jpDate;
	}

	private int get(final Field field) {
		return get(field.value);
	}

	private int get(final int field) {
		return cal().get(field);
	}

	private int getActualMaximum(final Field field) {
		return getActualMaximum(field.value);
	}

	private int getActualMaximum(final int field) {
		return cal().getActualMaximum(field);
	}

	private int getActualMinimum(final Field field) {
		return getActualMinimum(field.value);
	}

	private int getActualMinimum(final int field) {
		return cal().getActualMinimum(field);
	}

	public int getDay() {
		return get(Field.DAY);
	}

	public int getFiscalYear() {
		return (beforeApril()) ? (getYear() - 1) : getYear();
	}

	public int getHour() {
		return get(Field.HOUR);
	}

	public String getJapaneseEra() {
		return formatJapanese(JAPANESE_ERA_PATTERN);
	}

	public int getJapaneseFiscalYear() {
		return (beforeApril()) ? (getJapaneseYear() - 1) : getJapaneseYear();
	}

	public int getJapaneseYear() {
		// With the single-letter pattern the rewritten year is unpadded, e.g. a year counted as 31
		// of FINAL_ERA comes back as 1.
		return Integer.parseInt(formatJapanese(JAPANESE_YEAR_PATTERN));
	}

	public int getLastDayOfMonth() {
		return getActualMaximum(Field.DAY);
	}

	public int getMillisecond() {
		return get(Field.MILLISECOND);
	}

	public int getMinute() {
		return get(Field.MINUTE);
	}

	public int getMonth() {
		return toNaturalMonthValue(get(Field.MONTH));
	}

	public int getSecond() {
		return get(Field.SECOND);
	}

	private long getTimeInMillis() {
		return cal().getTimeInMillis();
	}

	public Week getWeek() {
		return Week.of(get(Calendar.DAY_OF_WEEK));
	}

	public int getYear() {
		return get(Field.YEAR);
	}

	@Override
	public int hashCode() {
		return date().hashCode();
	}

	public boolean isIntercalaryDay() {
		return isIntercalaryDay(getMonth(), getDay());
	}

	public boolean isLeapYear() {
		return isLeapYear(getYear());
	}

	public boolean isSameDay(final Calendar when) {
		return (when == null) ? false : isSameDay(when.getTime());
	}

	public boolean isSameDay(final Date when) {
		// True only when both instants match to the millisecond; two times on the same calendar
		// day are not equal here.
		return (when == null) ? false : (compareTo(when) == 0);
	}

	private MtDate set(final Field field, final int value) {
		return set(field.value, value);
	}

	/**
	 * Leniency is off while fields are set, and each following cal() call resolves the previous
	 * change, so every intermediate state is checked. On 31 January, setMonth(2) throws because 31
	 * February is checked first. A refused value leaves this instance at its previous time.
	 */
	private MtDate set(final FieldParameter... params) {
		// The instant is saved before leniency is turned off so a refused value can be undone.
		final long millis = getTimeInMillis();
		cal().setLenient(false);

		try {
			for (final FieldParameter param : params) {
				cal().set(param.field, param.valueOrAmount);
			}

			cal().setLenient(true);
		} catch (final IllegalArgumentException e) {
			// cal() would check the refused value again, so the field itself is reset.
			cal.setTimeInMillis(millis);
			cal.setLenient(true);
			throw e;
		}

		return this;
	}

	private MtDate set(final int field, final int value) {
		// The calendar-wide range is checked before the strict set, so setHour(24) fails here
		// while setDay(31) in a 30-day month fails in set().
		return set(new FieldParameter(field, valid(field, value)));
	}

	public MtDate setDay(final int value) {
		return set(Field.DAY, value);
	}

	public MtDate setHour(final int value) {
		return set(Field.HOUR, value);
	}

	public MtDate setMillisecond(final int value) {
		return set(Field.MILLISECOND, value);
	}

	public MtDate setMinute(final int value) {
		return set(Field.MINUTE, value);
	}

	public MtDate setMonth(final int value) {
		return set(Field.MONTH, toStandardMonthValue(value));
	}

	public MtDate setSecond(final int value) {
		return set(Field.SECOND, value);
	}

	public MtDate setYear(final int value) {
		return set(Field.YEAR, value);
	}

	/**
	 * Returns the internal Calendar itself, so changes to it change this instance.
	 */
	public Calendar toCalendar() {
		return cal();
	}

	public Date toDate() {
		return date();
	}

	public MtDate toJustAfter() {
		return addMillisecond(1);
	}

	public MtDate toJustBefore() {
		return addMillisecond(-1);
	}

	public MtDate toLastDayOfMonth() {
		return setDay(getLastDayOfMonth());
	}

	/**
	 * E.g. 10:15 becomes 23:59:59.999 of the same day: midnight, the next midnight, then one
	 * millisecond back.
	 */
	public MtDate toLastTimeOfDay() {
		return clearTime().addDay(1).toJustBefore();
	}

	public java.sql.Date toSQLDate() {
		return new java.sql.Date(copy().clearTime().getTimeInMillis());
	}

	public Time toSQLTime() {
		// Works on a copy moved to year 1970, month 1, day 1, so only the time of day remains.
		return new Time(copy().setYear(1970).setMonth(1).setDay(1).getTimeInMillis());
	}

	public Timestamp toSQLTimestamp() {
		return new Timestamp(getTimeInMillis());
	}

	@Override
	public String toString() {
		return format(DEFAULT_DATE_FORMAT_PATTERN);
	}
}
