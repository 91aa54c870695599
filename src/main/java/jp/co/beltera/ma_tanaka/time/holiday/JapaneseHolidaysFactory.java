/*
 * Builds one composite calendar of Japanese holidays from the settings that JapaneseHolidaysValues
 * loads, read through the Props map wrapper. Four private factories turn the lists under
 * month_and_day_holiday, vernal_equinox_day, autumnal_equinox_day and happy_monday into yearly
 * holidays, and publicHolidaysFactory merges them into the single shared publicHolidays composite.
 * TransferHoliday and CitizensHoliday have no fixed dates: they test neighbouring days against
 * that shared instance, and the citizens' holiday also against transferHoliday. Instance fields
 * are built in declaration order, so props comes first and publicHolidays, transferHoliday and
 * citizensHoliday must keep their order.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;

import org.apache.commons.collections4.Factory;
import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * {@link JapaneseHolidaysFactory} は日本の祝日の {@link Holiday} を作成する {@link Factory} です。
 * 
 */
enum JapaneseHolidaysFactory implements Factory<Holiday> {
    /**
     * The single instance; its fields read the settings and build the shared holidays once, when
     * the enum is first initialized.
     */
    INSTANCE;

    /**
     * With the month and day below, this gives the establishment date; originalHolidaysFromYear
     * compares a calculator's month/day with month 7 day 20 to choose 1948 or 1949.
     */
    private static final int ESTABLISHED_YEAR = 1948; // 国民の祝日が制定された年
    private static final int ESTABLISHED_MONTH = 7; // 国民の祝日が制定された月
    private static final int ESTABLISHED_DAY = 20; // 国民の祝日が制定された日
    // 不変の祝日の設定キー
    private static final String MONTH_AND_DAY_HOLIDAY = "month_and_day_holiday";
    private static final String VERNAL_EQUINOX_DAY = "vernal_equinox_day";
    private static final String AUTUMNAL_EQUINOX_DAY = "autumnal_equinox_day";
    private static final String HAPPY_MONDAY = "happy_monday";
    // 不規則な祝日の設定キー
    private static final String TRANSFER_HOLIDAY = "transfer_holiday";
    private static final String CITIZENS_HOLIDAY = "citizens_holiday";
    // 天皇の大喪の礼|即位の礼|大婚の礼の設定キー
    private static final String EVENTS_OF_IMPERIAL_MOURNING_AND_CELEBRATION = "events_of_imperial_mourning_and_celebration";
    // configを取得するための共通の設定キー
    private static final String NAME = "name";
    /**
     * Keys read inside each entry; from and to hold years for the yearly holidays but y/M/d
     * strings for transfer_holiday and citizens_holiday, which go through Props.getDate.
     */
    private static final String FROM = "from";
    private static final String TO = "to";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    /**
     * Key for the remainder of the year divided by 4 that an equinox entry applies to.
     */
    private static final String SURPLUS = "surplus";
    private static final String DAY_OF_WEEK_IN_MONTH = "day_of_week_in_month";

    /**
     * {@link EquinoxDay} は春分の日・秋分の日の {@link Holiday} です。
     * 
     */
    private static class EquinoxDay extends OnceAYearHoliday<EquinoxDay.Equinox> {

        /**
         * {@link Builder} は {@link EquinoxDay} の {@link Builder} です。
         */
        static class Builder extends OnceAYearHoliday.Builder<Equinox, EquinoxDay> {

            Builder(Equinox dateCalculator) {
                super(dateCalculator);
            }

            @Override
            protected EquinoxDay create() {
                return new EquinoxDay(this);
            }

            @Override
            protected Date defaultFrom() {
                // Defaults the start to the first date this calculator matches on or after the
                // establishment date; e.g. March with surplus 0 starts searching in 1949, and
                // nearestMatchYear moves it forward to 1952.
                return originalHolidaysFrom(dateCalculator);
            }
        }

        /**
         * {@link Equinox} は春分の日・秋分の日の日付を計算します。
         * 
         */
        static class Equinox extends MonthAndDayHoliday.DateCalculator {

            static final int DIVISOR = 4;

            final int surplus;

            static int surplus(int year) {
                return year % DIVISOR;
            }

            Equinox(int month, int day, int surplus) {
                super(month, day);
                // Validate.inclusiveBetween throws IllegalArgumentException for a surplus outside
                // 0 to 3.
                Validate.inclusiveBetween(0L, DIVISOR - 1, surplus);
                this.surplus = surplus;
            }

            @Override
            protected boolean matches(MtDate date) {
                // Both the month/day and the year's remainder must agree, so a surplus-0 entry
                // matches in 2024 but not in 2025.
                return super.matches(date) && surplus(date.getYear()) == surplus ? true : false;
            }

            @Override
            public MtDate nearestMatchDate(int year, boolean forward) {
                return super.nearestMatchDate(nearestMatchYear(year, forward), forward);
            }

            /**
             * Steps one year at a time in the requested direction until year % 4 equals surplus,
             * so at most three steps for a non-negative year; e.g. 2021 with surplus 0 gives 2024
             * forward and 2020 backward.
             */
            int nearestMatchYear(int year, boolean forward) {
                int amount = forward ? 1 : -1;
                int y = year;
                for (; surplus(y) != surplus; y += amount)
                    ;
                return y;
            }

            @Override
            public String toString() {
                return String.format("%s, surplus=%d", super.toString(), surplus);
            }

            /**
             * Makes the inherited nextMatchDate jump four years, which keeps the same remainder,
             * before the overridden nearestMatchDate confirms it.
             */
            @Override
            int yearInterval() {
                return DIVISOR;
            }
        }

        EquinoxDay(EquinoxDay.Builder builder) {
            super(builder);
        }
    }

    private static class MonthAndDayPublicHoliday extends MonthAndDayHoliday {

        /**
         * {@link Builder} は固定的な公的な祝日の {@link Builder} です。
         */
        static class Builder extends MonthAndDayHoliday.Builder {

            /**
             * Wraps a plain month/day calculator in this builder so the start defaults to the
             * establishment date.
             */
            public static Builder ofMonthAndDay(int month, int day) {
                return new MonthAndDayPublicHoliday.Builder(
                    new DateCalculator(month, day));
            }

            Builder(DateCalculator dateCalcurator) {
                super(dateCalcurator);
            }

            @Override
            protected Date defaultFrom() {
                // Gives 1948 for month/day on or after month 7 day 20 and 1949 before, so month 11
                // day 3 starts in 1948 and month 5 day 3 in 1949.
                return originalHolidaysFrom(dateCalculator);
            }

            /**
             * Hides the inherited static of with the same arguments, so calls through this class
             * still get the establishment-date default.
             */
            public static MonthAndDayHoliday.Builder of(int month, int day) {
                return ofMonthAndDay(month, day);
            }
        }

        MonthAndDayPublicHoliday(MonthAndDayPublicHoliday.Builder builder) {
            super(builder);
        }
    }

    private static class AutumnalEquinoxDay extends EquinoxDay {

        /**
         * {@link Builder} は秋分の日の {@link Builder} です。
         */
        static class Builder extends EquinoxDay.Builder {

            static final String NAME = "秋分の日";
            static final int MONTH = 9;

            /**
             * Day and remainder come from each autumnal_equinox_day entry; the month is always 9.
             */
            static Builder of(int day, int surplus) {
                return new Builder(new Equinox(MONTH, day, surplus));
            }

            Builder(EquinoxDay.Equinox dateCalcurator) {
                super(dateCalcurator);
                // The name is set here, which is why the factory reads no name for equinox
                // entries.
                name(NAME);
            }
        }

        AutumnalEquinoxDay(AutumnalEquinoxDay.Builder builder) {
            super(builder);
        }
    }

    private static class CitizensHoliday extends IrregularHoliday {

        /**
         * 国民の休日の名称です。
         * "その前日及び翌日が祝日である(国民の祝日を除く)日"に設定されます。
         */
        static final String NAME = "国民の休日";
        /**
         * The shared publicHolidays composite; a citizens' holiday is a day whose two neighbours
         * are both in it.
         */
        final Holiday publicHolidays;
        /**
         * Used to exclude days already counted as transfer holidays.
         */
        final Holiday transferHoliday;

        CitizensHoliday(Holiday publicHolidays, Holiday transferHoliday, Date from, Date to) {
            super(NAME, from, to);
            this.publicHolidays = publicHolidays;
            this.transferHoliday = transferHoliday;
        }

        @Override
        protected Set<Date> getMatchDates(Range<Date> period) {
            // A day between two holidays is reached from both of them, and the set keeps it only
            // once. The holidays are searched one day beyond each end of the period, since a
            // neighbour may lie outside it, and only days inside the period are kept.
            Set<Date> result = new HashSet<Date>();
            Range<Date> around = Range.between(MtDate.of(period.getMinimum()).addDay(-1).toDate(),
                MtDate.of(period.getMaximum()).addDay(1).toDate());
            for (Date publicHoliday : publicHolidays.matchDates(around).keySet()) {
                MtDate date = MtDate.of(publicHoliday);
                // date is moved in place: addDay(-1) steps to the day before the holiday and the
                // later addDay(2) to the day after, so both neighbours are tested; e.g. holidays
                // on the 3rd and 5th of a month each reach the 4th.
                if (isMatch(date.addDay(-1)) && period.contains(date.toDate()))
                    result.add(date.toDate());
                if (isMatch(date.addDay(2)) && period.contains(date.toDate()))
                    result.add(date.toDate());
            }
            return result;
        }

        @Override
        protected boolean matches(MtDate date) {
            // Sundays, public holidays and transfer holidays are never citizens' holidays, even
            // when they lie between two holidays.
            if (Week.SUNDAY == date.getWeek() || publicHolidays.isMatch(date)
                || transferHoliday.isMatch(date))
                return false;
            // The copy keeps the caller's date unchanged, since addDay moves d itself: first to
            // the previous day, then two days on to the next day.
            MtDate d = date.copy();
            if (publicHolidays.isMatch(d.addDay(-1)) && publicHolidays.isMatch(d.addDay(2)))
                return true;
            return false;
        }
    }

    private static class HappyMonday extends MonthAndWeekAndDayOfWeekInMonthHoliday {

        /**
         * {@link Builder} は第X月曜日の祝日の {@link Builder} です。
         */
        static class Builder extends MonthAndWeekAndDayOfWeekInMonthHoliday.Builder {

            static HappyMonday.Builder of(int month, int dayOfWeekInMonth) {
                return new HappyMonday.Builder(new MonthAndWeekAndDayOfWeekInMonthHoliday.DateCalculator(month, Week.MONDAY, dayOfWeekInMonth));
            }

            Builder(DateCalculator dateCalcurator) {
                super(dateCalcurator);
            }
        }

        HappyMonday(HappyMonday.Builder builder) {
            super(builder);
        }
    }

    /**
     * 不規則に変化する祝日を表わす抽象クラスです。
     * 
     */
    private static abstract class IrregularHoliday extends LeafHoliday {

        /**
         * Null bounds become MtDate's extreme dates; a given end is stretched to its last time of
         * day, so any time on that final day is still inside the period.
         */
        static Range<Date> toPeriod(Date from, Date to) {
            Date fromInclusive = from == null ? MtDate.MIN_DATE : from;
            Date toInclusive = to == null ? MtDate.MAX_DATE : MtDate.of(to).toLastTimeOfDay()
                .toDate();
            return DateRangeFactory.getInstance().between(fromInclusive, toInclusive);
        }

        IrregularHoliday(String name, Date from, Date to) {
            super(name, toPeriod(from, to));
        }

        @Override
        protected String additionalToString() {
            return "";
        }
    }

    private static class Props {

        /**
         * Pattern that getDate passes to MtDate.of for the from/to strings under transfer_holiday
         * and citizens_holiday.
         */
        static final String PATTERN = "y/M/d";

        final Map<String, Object> props;

        Props(Map<String, Object> props) {
            this.props = props;
        }

        /**
         * Returns null when the key is absent or null, which IrregularHoliday.toPeriod turns into
         * an open end.
         */
        Date getDate(String key) {
            String date = getString(key);
            return date == null ? null : MtDate.of(date, PATTERN).toDate();
        }

        /**
         * Casts the YAML value directly, so a missing key yields null and a non-Integer value
         * throws ClassCastException.
         */
        Integer getInteger(String key) {
            return (Integer) props.get(key);
        }

        /**
         * Lazy: the list is looked up on each iterator() call and each map is wrapped in a new
         * Props as it is reached; a missing key makes iterator() throw NullPointerException.
         */
        Iterable<Props> getIterable(final String key) {
            return new Iterable<Props>() {

                @Override
                public Iterator<Props> iterator() {
                    return new Iterator<Props>() {

                        final Iterator<Map<String, Object>> it = ((List<Map<String, Object>>) props.get(key))
                            .iterator();

                        @Override
                        public boolean hasNext() {
                            return it.hasNext();
                        }

                        @Override
                        public Props next() {
                            return new Props(it.next());
                        }

                        @Override
                        public void remove() {

                        }
                    };
                }
            };
        }

        /**
         * Wraps the nested map for transfer_holiday or citizens_holiday; a missing key gives a
         * Props over null, whose first read throws NullPointerException.
         */
        Props getProps(String key) {
            return new Props((Map<String, Object>) props.get(key));
        }

        String getString(String key) {
            return (String) props.get(key);
        }
    }

    private static class TransferHoliday extends IrregularHoliday {

        /**
         * 振替休日の名称です。
         * "日曜日の国民の祝日の後の、国民の祝日でない最初の日"に設定されます。
         */
        static final String NAME = "振替休日";
        /**
         * Shared publicHolidays composite; a transfer holiday follows a run of these that starts
         * on a Sunday.
         */
        final Holiday publicHolidays;

        TransferHoliday(Holiday publicHolidays, Date from, Date to) {
            super(NAME, from, to);
            this.publicHolidays = publicHolidays;
        }

        @Override
        protected Set<Date> getMatchDates(Range<Date> period) {
            Set<Date> result = new HashSet<Date>();
            // The Sunday that causes a transfer may lie before the period and so never appear in
            // matchDates(period). For that reason the first day of the period that is not a public
            // holiday is tested directly.
            MtDate date = MtDate.of(period.getMinimum());
            while (publicHolidays.isMatch(date))
                date.addDay(1);
            if (period.contains(date.toDate()) && this.matches(date))
                result.add(date.toDate());
            // For each Sunday public holiday in the period, step past the following run of public
            // holidays; the first free day is kept unless the walk lands on a Sunday again.
            for (Date publicHoliday : publicHolidays.matchDates(period).keySet()) {
                date = MtDate.of(publicHoliday);
                if (Week.SUNDAY != date.getWeek()) {
                    continue;
                }
                do {
                    date.addDay(1);
                } while (publicHolidays.isMatch(date));
                if (Week.SUNDAY != date.getWeek() && period.contains(date.toDate()))
                    result.add(date.toDate());
            }
            return result;
        }

        @Override
        protected boolean matches(MtDate date) {
            // A Sunday or a public holiday is itself never a transfer holiday.
            if (Week.SUNDAY == date.getWeek() || publicHolidays.isMatch(date))
                return false;
            MtDate d = date.copy();
            // Walks back day by day: every earlier day must be a public holiday until a Sunday
            // public holiday is reached, so with Sunday, Monday and Tuesday all holidays,
            // Wednesday matches; a Sunday is met within seven steps, so the loop always ends.
            do {
                d.addDay(-1);
                if (!publicHolidays.isMatch(d)) {
                    return false;
                }
            } while (Week.SUNDAY != d.getWeek() || !publicHolidays.isMatch(d));
            return true;
        }
    }

    private static class VernalEquinoxDay extends EquinoxDay {

        /**
         * {@link Builder} は春分の日の {@link Builder} です。
         */
        static class Builder extends EquinoxDay.Builder {

            static final String NAME = "春分の日";
            static final int MONTH = 3;

            static Builder of(int day, int surplus) {
                return new Builder(new Equinox(MONTH, day, surplus));
            }

            Builder(EquinoxDay.Equinox dateCalcurator) {
                super(dateCalcurator);
                name(NAME);
            }
        }

        VernalEquinoxDay(VernalEquinoxDay.Builder builder) {
            super(builder);
        }
    }

    /**
     * Searches forward from the year originalHolidaysFromYear picks, so the result is the first
     * matching date on or after the establishment date.
     */
    private static Date originalHolidaysFrom(MonthAndDayHoliday.DateCalculator dateCalculator) {
        return dateCalculator.nearestMatchDate(originalHolidaysFromYear(dateCalculator), true)
            .toDate();
    }

    /**
     * Gives 1948 when the month/day is on or after month 7 day 20 and 1949 otherwise; e.g. month 9
     * gives 1948, month 7 day 19 gives 1949 and month 3 gives 1949.
     */
    private static int originalHolidaysFromYear(MonthAndDayHoliday.DateCalculator dateCalculator) {
        return ESTABLISHED_MONTH <= dateCalculator.month
            && (ESTABLISHED_MONTH != dateCalculator.month
                || ESTABLISHED_DAY <= dateCalculator.day) ? ESTABLISHED_YEAR
                    : ESTABLISHED_YEAR + 1;
    }

    /**
     * Set before the factories below are invoked, since each of them pulls its entries from it.
     */
    private final Props props = new Props(JapaneseHolidaysValues.INSTANCE.create());
    /**
     * Each entry gives month, day, name and from/to years; the result is a HashSet, so order is
     * not kept and entries that Holiday considers equal appear once.
     */
    private final Factory<Iterable<Holiday>> monthAndDayPublicHolidayFactory = new Factory<Iterable<Holiday>>() {

        @Override
        public Iterable<Holiday> create() {
            Set<Holiday> result = new HashSet<Holiday>();
            for (Props each : props.getIterable(MONTH_AND_DAY_HOLIDAY)) {
                result.add(MonthAndDayPublicHoliday.Builder
                    .ofMonthAndDay(each.getInteger(MONTH), each.getInteger(DAY))
                    .name(each.getString(NAME))
                    .fromYear(each.getInteger(FROM))
                    .toYear(each.getInteger(TO))
                    .build());
            }
            return result;
        }
    };
    /**
     * Entries give day, surplus and from/to years; the month and name come from
     * VernalEquinoxDay.Builder.
     */
    private final Factory<Iterable<Holiday>> vernalEquinoxDayFactory = new Factory<Iterable<Holiday>>() {

        @Override
        public Iterable<Holiday> create() {
            Set<Holiday> result = new HashSet<Holiday>();
            for (Props each : props.getIterable(VERNAL_EQUINOX_DAY)) {
                result.add(VernalEquinoxDay.Builder
                    .of(each.getInteger(DAY), each.getInteger(SURPLUS))
                    .fromYear(each.getInteger(FROM))
                    .toYear(each.getInteger(TO))
                    .build());
            }
            return result;
        }
    };
    /**
     * Same as the vernal factory, with month 9 and the name fixed by AutumnalEquinoxDay.Builder.
     */
    private final Factory<Iterable<Holiday>> autumnalEquinoxDayFactory = new Factory<Iterable<Holiday>>() {

        @Override
        public Iterable<Holiday> create() {
            Set<Holiday> result = new HashSet<Holiday>();
            for (Props each : props.getIterable(AUTUMNAL_EQUINOX_DAY)) {
                result.add(AutumnalEquinoxDay.Builder
                    .of(each.getInteger(DAY), each.getInteger(SURPLUS))
                    .fromYear(each.getInteger(FROM))
                    .toYear(each.getInteger(TO))
                    .build());
            }
            return result;
        }
    };
    /**
     * Entries give month, which Monday of that month (day_of_week_in_month), name and from/to
     * years.
     */
    private final Factory<Iterable<Holiday>> happyMondayFactory = new Factory<Iterable<Holiday>>() {

        @Override
        public Iterable<Holiday> create() {
            Set<Holiday> result = new HashSet<Holiday>();
            for (Props each : props.getIterable(HAPPY_MONDAY)) {
                result.add(HappyMonday.Builder
                    .of(each.getInteger(MONTH), each.getInteger(DAY_OF_WEEK_IN_MONTH))
                    .name(each.getString(NAME))
                    .fromYear(each.getInteger(FROM))
                    .toYear(each.getInteger(TO))
                    .build());
            }
            return result;
        }
    };
    /**
     * Collects all four yearly kinds into one CompositeHoliday, the object that transfer and
     * citizens' holidays are tested against.
     */
    private final Factory<Holiday> publicHolidaysFactory = new Factory<Holiday>() {

        @Override
        public Holiday create() {
            CompositeHoliday result = new CompositeHoliday();
            for (Holiday holiday : monthAndDayPublicHolidayFactory.create()) {
                result.add(holiday);
            }
            for (Holiday holiday : vernalEquinoxDayFactory.create()) {
                result.add(holiday);
            }
            for (Holiday holiday : autumnalEquinoxDayFactory.create()) {
                result.add(holiday);
            }
            for (Holiday holiday : happyMondayFactory.create()) {
                result.add(holiday);
            }
            return result;
        }
    };
    private final Factory<Holiday> transferHolidayFactory = new Factory<Holiday>() {

        @Override
        public Holiday create() {
            Props p = props.getProps(TRANSFER_HOLIDAY);
            return new TransferHoliday(publicHolidays, p.getDate(FROM), p.getDate(TO));
        }
    };
    private final Factory<Holiday> citizensHolidayFactory = new Factory<Holiday>() {

        @Override
        public Holiday create() {
            Props p = props.getProps(CITIZENS_HOLIDAY);
            return new CitizensHoliday(publicHolidays, transferHoliday, p.getDate(FROM),
                p.getDate(TO));
        }
    };
    /**
     * Built like the fixed month/day holidays but kept out of publicHolidays, so these days
     * neither cause transfer holidays nor border citizens' holidays.
     */
    private final Factory<Iterable<Holiday>> eventsOfImperialMourningAndCelebrationFactory = new Factory<Iterable<Holiday>>() {

        @Override
        public Iterable<Holiday> create() {
            Set<Holiday> result = new HashSet<Holiday>();
            for (Props each : props.getIterable(EVENTS_OF_IMPERIAL_MOURNING_AND_CELEBRATION)) {
                result.add(MonthAndDayPublicHoliday.Builder
                    .ofMonthAndDay(each.getInteger(MONTH), each.getInteger(DAY))
                    .name(each.getString(NAME))
                    .fromYear(each.getInteger(FROM))
                    .toYear(each.getInteger(TO))
                    .build());
            }
            return result;
        }
    };

    /**
     * Initialized after the factories and in this order: transferHoliday needs publicHolidays and
     * citizensHoliday needs both, so reordering these lines would pass null into the constructors.
     */
    private final Holiday publicHolidays = publicHolidaysFactory.create();
    private final Holiday transferHoliday = transferHolidayFactory.create();
    private final Holiday citizensHoliday = citizensHolidayFactory.create();

    @Override
    public Holiday create() {
        // Each call returns a new composite, but the public, transfer and citizens' holidays
        // inside are the same instances every time; only the imperial event holidays are rebuilt.
        CompositeHoliday result = new CompositeHoliday();
        result.add(publicHolidays);
        result.add(transferHoliday);
        result.add(citizensHoliday);
        for (Holiday holiday : eventsOfImperialMourningAndCelebrationFactory.create()) {
            result.add(holiday);
        }
        return result;
    }
}
