/*
 * Holiday that falls on one month and day each year, with its date logic in DateCalculator, which
 * the equinox calculator extends. nearestMatchDate returns that month/day in the given year,
 * except February 29, which moves to the nearest leap year in the chosen direction.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import jp.co.beltera.ma_tanaka.time.MtDate;

/**
 * {@link MonthAndDayHoliday} は月日の祝日を表わすクラスです。
 * 
 */
public class MonthAndDayHoliday extends OnceAYearHoliday<MonthAndDayHoliday.DateCalculator> {

    /**
     * {@link MonthAndDayHoliday.Builder} は {@link MonthAndDayHoliday} の {@link Builder} です。
     */
    public static class Builder extends OnceAYearHoliday.Builder<DateCalculator, MonthAndDayHoliday> {

        public static Builder of(int month, int day) {
            return new Builder(new DateCalculator(month, day));
        }

        Builder(DateCalculator dateCalcurator) {
            super(dateCalcurator);
        }

        @Override
        protected MonthAndDayHoliday create() {
            return new MonthAndDayHoliday(this);
        }
    }

    /**
     * {@link DateCalculator} は月日の日付を計算します。
     * 
     */
    static class DateCalculator extends OnceAYearHoliday.DateCalculator {

        static final int ONE_LEAP_YEAR = 2000;

        final int month;
        final int day;

        DateCalculator(int month, int day) {
            this.month = month;
            this.day = day;
            this.validate();
        }

        boolean isIntercalaryDay() {
            return MtDate.isIntercalaryDay(month, day);
        }

        @Override
        protected boolean matches(MtDate date) {
            return date.getMonth() == month && date.getDay() == day ? true : false;
        }

        /**
         * E.g. February 29 searched forward from 2021 gives 2024 and backward gives 2020; any
         * other month/day is returned in the given year.
         */
        @Override
        protected MtDate nearestMatchDate(int year, boolean forward) {
            int amount = forward ? 1 : -1;
            int y = year;
            if (this.isIntercalaryDay())
                while (!MtDate.isLeapYear(y)) {
                    y += amount;
                }
            return MtDate.of(y, month, day);
        }

        @Override
        protected MtDate nextMatchDate(MtDate date) {
            // Searched again from the year the interval reaches, since February 29 skips years
            // such as 2100 that are not leap years.
            return nearestMatchDate(date.getYear() + this.yearInterval(), true);
        }

        @Override
        public String toString() {
            return String.format("month=%d, day=%d", month, day);
        }

        /**
         * Builds the date once in 2000, a leap year, so whatever MtDate.of does with the month/day
         * happens at construction, and February 29 needs no search.
         */
        void validate() {
            nearestMatchDate(ONE_LEAP_YEAR, true);
        }

        /**
         * February 29 repeats at least 4 years apart, and every other month/day repeats yearly.
         */
        int yearInterval() {
            return isIntercalaryDay() ? 4 : 1;
        }
    }

    MonthAndDayHoliday(Builder builder) {
        super(builder);
    }
}
