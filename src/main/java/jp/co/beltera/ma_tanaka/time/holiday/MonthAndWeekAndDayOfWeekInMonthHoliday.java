/*
 * Models a yearly holiday fixed by a month, a weekday and the n-th occurrence of that weekday in
 * the month. Builder.of creates and validates a DateCalculator, and build() hands the builder to
 * the holiday constructor, where the base class turns the set from and to years into a period
 * through the calculator. The holiday then asks the calculator to test a single date with matches,
 * and the base class calls nearestMatchDate to find period bounds and to collect matching dates
 * year by year.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Calendar;

import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;

import org.apache.commons.lang3.Validate;

/**
 * 年に一度の、(1月から12月までの)月、(月曜から日曜までの)曜日、(その月の何週目に対応する)週明けの{@literal n}番目の(月曜から日曜までの)曜日によって表される休日を
 * 表すクラスです。<br />
 */
public class MonthAndWeekAndDayOfWeekInMonthHoliday extends
        OnceAYearHoliday<MonthAndWeekAndDayOfWeekInMonthHoliday.DateCalculator> {

    /**
     * インスタンスを生成する{@code MonthAndWeekAndDayOfWeekInMonthHoliday.Builder}のファクトリークラスです。<br />
     */
    public static class Builder extends
            OnceAYearHoliday.Builder<MonthAndWeekAndDayOfWeekInMonthHoliday.DateCalculator, MonthAndWeekAndDayOfWeekInMonthHoliday> {

        /**
         * 指定した値を基に、初期化済みの{@code MonthAndWeekAndDayOfWeekInMonthHoliday.Builder}を生成します。<br />
         * 
         * @param month
         *            生成されるインスタンスにおける構成要素である{@code DateCalculator}の表す
         *            (1月から12月までの)月
         * @param week
         *            生成されるインスタンスにおける構成要素である{@code DateCalculator}の表す(月曜から日曜までの)曜日
         * @param dayOfWeekInMonth
         *            生成されるインスタンスにおける構成要素である{@code DateCalculator}の表す
         *            (その月の何週目に対応する)週明けの({@literal n}番目の)(月曜から日曜までの)曜日
         * @return 初期化済みの{@code MonthAndWeekAndDayOfWeekInMonthHoliday.Builder}
         */
        public static MonthAndWeekAndDayOfWeekInMonthHoliday.Builder of(int month, Week week,
                int dayOfWeekInMonth) {
            // The calculator is built and validated before the builder exists, so a failing rule
            // throws here, not at build().
            return new MonthAndWeekAndDayOfWeekInMonthHoliday.Builder(
                    new MonthAndWeekAndDayOfWeekInMonthHoliday.DateCalculator(month, week,
                            dayOfWeekInMonth));
        }

        /**
         * 指定した値を基に、初期化済みの{@code MonthAndWeekAndDayOfWeekInMonthHoliday.Builder}を生成します。<br />
         * 
         * @param dateCalculator
         *            当該{@literal Builder}から生成されるインスタンスの構成要素となる{@code DateCalculator}
         */
        Builder(MonthAndWeekAndDayOfWeekInMonthHoliday.DateCalculator dateCalculator) {
            // The base constructor rejects a null calculator with NullPointerException.
            super(dateCalculator);
        }

        /**
         * {@code MonthAndWeekAndDayOfWeekInMonthHoliday}のインスタンスを生成し、返します。<br />
         * 
         * @return 生成された{@code MonthAndWeekAndDayOfWeekInMonthHoliday}
         */
        @Override
        protected MonthAndWeekAndDayOfWeekInMonthHoliday create() {
            // build() reaches this through the base class, which reads the name and period from
            // this builder.
            return new MonthAndWeekAndDayOfWeekInMonthHoliday(this);
        }
    }

    /**
     * 年に一度の、(1月から12月までの)月、(月曜から日曜までの)曜日、(その月の何週目に対応する)週明けの{@literal n}番目の(月曜から日曜までの)曜日によって表される日付を 算出するクラスです。<br />
     */
    static class DateCalculator extends OnceAYearHoliday.DateCalculator {

        /**
         * うるう年に当たる年
         */
        static final int ONE_YEAR = 2000;

        /**
         * (1月から12月までの)月
         */
        final int month;

        /**
         * (月曜から日曜までの)曜日
         */
        final Week week;

        /**
         * (その月の何週目に対応する)週明けの{@literal n}番目の(月曜から日曜までの)曜日
         */
        final int dayOfWeekInMonth;

        /**
         * 指定した値を基に、{@code DateCalculator}を生成します。<br />
         * 
         * @param month
         *            (1月から12月までの)月
         * @param week
         *            (月曜から日曜までの)曜日<br />
         *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
         * @param dayOfWeekInMonth
         *            (その月の何週目に対応する)週明けの{@literal n}番目の(月曜から日曜までの)曜日
         */
        DateCalculator(int month, Week week, int dayOfWeekInMonth) {
            this.month = month;
            this.week = Validate.notNull(week);
            this.dayOfWeekInMonth = dayOfWeekInMonth;
            // Runs last, after all three fields are set, because the probe in validate reads them.
            validate();
        }

        @Override
        protected boolean matches(MtDate date) {
            // All three parts must agree; DAY_OF_WEEK_IN_MONTH counts the weekday's occurrences
            // from the month start, so days 1 to 7 give 1 and days 8 to 14 give 2.
            if (date.getMonth() == this.month && date.getWeek() == this.week
                    && date.toCalendar().get(Calendar.DAY_OF_WEEK_IN_MONTH) == this.dayOfWeekInMonth) {
                return true;
            }
            return false;
        }

        @Override
        protected MtDate nearestMatchDate(int year, boolean forward) {
            // The search moves one year forward when forward is true and one year back otherwise.
            int amount = forward ? 1 : -1;
            // 該当日が存在しない年は、指定した方向へ年を進めて探索する
            while (true) {
                try {
                    // Only NotFoundDayOfWeekInMonthException moves the search to another year; any
                    // other exception from MtDate.of leaves this method.
                    return MtDate.of(year, this.month, this.week, this.dayOfWeekInMonth);
                } catch (MtDate.NotFoundDayOfWeekInMonthException e) {
                    // For example, when the requested occurrence is absent from that month in one
                    // year, the next or previous year is tried.
                    year += amount;
                }
            }
        }

        /**
         * 当該{@literal DateCalculator}に対する文字列表現を返します。<br />
         * 
         * @return 当該{@literal DateCalculator}に対する文字列表現
         * @see Object#toString()
         */
        @Override
        public String toString() {
            return String.format("month=%d, week=%s, dayOfWeekInMonth=%d", this.month, this.week,
                    this.dayOfWeekInMonth);
        }

        /**
         * 当該インスタンスの有効性を検証します。 当メソッドは、インスタンスの生成後に必ず呼び出されなくてはなりません。<br />
         */
        void validate() {
            // Probes the rule from the year 2000 onward, so any exception from MtDate.of other
            // than the not-found case fails construction.
            nearestMatchDate(ONE_YEAR, true);
        }
    }

    /**
     * 指定した{@link Builder}の持つ値に基づいて初期化された{@literal MonthAndWeekAndDayOfWeekInMonthHoliday}のインスタンスを生成します。<br />
     * <font color="red">(注意) 本コンストラクタは、本クラスのファクトリークラス({@link Builder})からの呼び出し
     * 以外は認められません。
     * 外部からの呼び出しに対する保証はいたしません。</font><br />
     * 
     * @param builder
     *            有効な{@literal Builder}
     * @see MonthAndWeekAndDayOfWeekInMonthHoliday.Builder
     */
    MonthAndWeekAndDayOfWeekInMonthHoliday(MonthAndWeekAndDayOfWeekInMonthHoliday.Builder builder) {
        // The base class takes the name, period and calculator from the builder.
        super(builder);
    }
}
