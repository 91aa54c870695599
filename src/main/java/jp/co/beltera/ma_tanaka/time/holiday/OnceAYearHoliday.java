package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * 年に一度来る休日を表すクラスです。<br />
 */
public abstract class OnceAYearHoliday<T extends OnceAYearHoliday.DateCalculator> extends
        LeafHoliday {

    /**
     * 派生クラスのインスタンスをビルダーパターンで構築するクラスのベースクラスです。<br />
     */
    public static abstract class Builder<T1 extends DateCalculator, T2 extends OnceAYearHoliday<T1>> {

        /**
         * 生成されるインスタンスにおいて構成要素となる{@code DateCalculator}
         */
        protected final T1 dateCalculator;

        /**
         * 生成されるインスタンスの表す休日の名称
         */
        private String name;

        /**
         * 生成されるインスタンスの期間の開始に対応する年
         */
        private int fromYear;

        /**
         * 生成されるインスタンスの期間の終了に対応する年
         */
        private int toYear;

        /**
         * 生成されるインスタンスにおける期間の開始時点が設定されているか否かを表す
         */
        private boolean isSetFromYear;

        /**
         * 生成されるインスタンスにおける期間の終了時点が設定されているか否かを表す
         */
        private boolean isSetToYear;

        /**
         * 指定した{@code DateCalculator}を基に、初期化済みのクラスを生成します。<br />
         * 
         * @param dateCalculator
         *            生成されるインスタンスの構成要素となる{@code DateCalculator}
         */
        protected Builder(T1 dateCalculator) {
            // A null calculator is rejected when the builder is made, not later at build().
            this.dateCalculator = Validate.notNull(dateCalculator);
        }

        /**
         * {@link OnceAYearHoliday}のインスタンスを生成し、返します。<br />
         * 
         * @return 生成された{@link OnceAYearHoliday}のインスタンス
         */
        public final T2 build() {
            // 処理を委譲
            return create();
        }

        /**
         * {@link OnceAYearHoliday}のインスタンスを生成し、返します。<br />
         * 
         * @return 生成された{@link OnceAYearHoliday}のインスタンス
         */
        protected abstract T2 create();

        /**
         * 開始年が設定されていない場合の期間の開始({@literal from}の){@link Date}を返します。<br />
         * 
         * @return 既定の({@literal from}の){@link Date}
         */
        protected Date defaultFrom() {
            return MtDate.MIN_DATE;
        }

        /**
         * 終了年が設定されていない場合の期間の終了({@literal to}の){@link Date}を返します。<br />
         * 
         * @return 既定の({@literal to}の){@link Date}
         */
        protected Date defaultTo() {
            return MtDate.MAX_DATE;
        }

        /**
         * 指定した値を生成されるインスタンスの期間の開始年として初期化された{@link Builder}を返します。
         * 
         * <p>
         * 本メソッドの呼び出しがなされた際には、期間の {@code from} が有効とみなされます。
         * </p>
         * 
         * @param year
         *            年
         * @return 指定した値を生成されるインスタンスの期間の開始年として初期化された{@link Builder}を返します。
         */
        public final Builder<T1, T2> fromYear(int year) {
            // The flag decides whether the start is bounded, so 0 counts as a real year once this
            // is called.
            this.fromYear = year;
            this.isSetFromYear = true;
            return Builder.this;
        }

        /**
         * 指定した値(ただし{@code null}以外の場合)を生成されるインスタンスの期間の開始年として初期化された{@link Builder}を返します。
         * 
         * <p>
         * 本メソッドの呼び出しがなされた際には、期間の {@code from} が有効とみなされます。
         * </p>
         * 
         * @param year
         *            年
         * @return 指定した値(ただし{@code null}以外の場合)を生成されるインスタンスの期間の開始年として初期化された{@link Builder}を返します。
         */
        public final Builder<T1, T2> fromYear(Integer year) {
            // A null argument leaves any earlier setting as it is; it does not clear a year set
            // before.
            if (year != null)
                fromYear(year.intValue());
            return Builder.this;
        }

        /**
         * 指定した値を生成されるインスタンスの表す休日の名称として初期化された{@link Builder}を返します。<br />
         * 
         * @param name
         *            祝日の名称 ({@code null}の場合は、無名の休日に該当する名称が当てはまります)
         * @return 指定した値を生成されるインスタンスの表す休日の名称として初期化された{@link Builder}
         */
        public final Builder<T1, T2> name(String name) {
            this.name = name;
            return Builder.this;
        }

        /**
         * インスタンスとして生成する休日の表す期間を返します。<br />
         */
        private Range<Date> period() {
            // from is the first match on or after fromYear, searching later years if that year has
            // none. to is the last match on or before toYear, moved to the last time of that day
            // so the whole holiday lies in the range. Unset ends fall back to defaultFrom() and
            // defaultTo(), which subclasses may override.
            Date from = this.isSetFromYear ? this.dateCalculator.nearestMatchDate(this.fromYear,
                    true).toDate() : defaultFrom();
            Date to = this.isSetToYear ? this.dateCalculator.nearestMatchDate(this.toYear, false)
                    .toLastTimeOfDay().toDate() : defaultTo();
            return DateRangeFactory.getInstance().between(from, to);
        }

        /**
         * 指定した値を生成されるインスタンスの期間の終了年として初期化された{@link Builder}を返します。
         * 
         * <p>
         * 本メソッドの呼び出しがなされた際には、期間の {@code to} が有効とみなされます。
         * </p>
         * 
         * @param year
         *            年
         * @return 指定した値を生成されるインスタンスの期間の終了年として初期化された{@link Builder}を返します。
         */
        public final Builder<T1, T2> toYear(int year) {
            this.toYear = year;
            this.isSetToYear = true;
            return Builder.this;
        }

        /**
         * 指定した値(ただし{@code null}以外の場合)を生成されるインスタンスの期間の終了年として初期化された{@link Builder}を返します。
         * 
         * <p>
         * 本メソッドの呼び出しがなされた際には、期間の {@code to} が有効とみなされます。
         * </p>
         * 
         * @param year
         *            年
         * @return 指定した値(ただし{@code null}以外の場合)を生成されるインスタンスの期間の終了年として初期化された{@link Builder}を返します。
         */
        public final Builder<T1, T2> toYear(Integer year) {
            if (year != null)
                toYear(year.intValue());
            return Builder.this;
        }
    }

    /**
     * 年に一度の規則に基づいて、日付を算出するクラスです。<br />
     */
    public static abstract class DateCalculator {

        /**
         * 当DateCalculatorが保持している規則に対する該当日を取得します。<br />
         * 
         * @param period
         *            対象期間 必須<br />
         *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
         * @return 指定した対象期間に該当する日付を収集した結果
         */
        protected final Set<Date> getMatchDates(Range<Date> period) {
            Set<Date> result = new HashSet<Date>();
            // Only the year of the period start is used.
            MtDate from = MtDate.of(period.getMinimum());
            // Searching from the start's year can find a date earlier in that year than the period
            // start.
            MtDate matchDate = nearestMatchDate(from.getYear(), true);
            // One step is enough, because nextMatchDate searches from the following year. Example:
            // a period from 2020-03-01 with the second Monday of January finds 2020-01-13 first,
            // which is too early, then 2021-01-11.
            if (matchDate.before(period.getMinimum())) {
                matchDate = nextMatchDate(matchDate);
            }
            // Matches come in increasing years, so the first one outside the period ends the loop.
            // A period that ends before the first match gives an empty set. The HashSet keeps no
            // order.
            while (period.contains(matchDate.toDate())) {
                result.add(matchDate.toDate());
                matchDate = nextMatchDate(matchDate);
            }
            return result;
        }

        /**
         * 当該インスタンスが表す休日に該当する場合はtrue、そうでない場合はfalseを返します。<br />
         * 
         * @param date
         *            判定対象となる日付 必須<br />
         *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
         * @return 当該インスタンスが表す休日に該当する場合はtrue、そうでない場合はfalse
         * @throws NullPointerException
         *             概要欄を参照
         */
        protected abstract boolean matches(MtDate date);

        /**
         * 指定した年を起点として、指定した方向で規則に該当する最も近い日付を返します。<br />
         * 
         * @param year
         *            起点となる年
         * @param forward
         *            {@code true}の場合は後方(未来)へ、{@code false}の場合は前方(過去)へ探索する
         * @return 有効な{@link MtDate}を返します。
         */
        protected abstract MtDate nearestMatchDate(int year, boolean forward);

        /**
         * 指定した日付の翌年以降で、規則に該当する最も近い日付を返します。<br />
         * 
         * @param date
         *            基準となる日付
         * @return 規則に該当する次の日付
         */
        protected MtDate nextMatchDate(final MtDate date) {
            // Starting from the next year limits each year to at most one date and keeps
            // getMatchDates moving forward.
            return nearestMatchDate(date.getYear() + 1, true);
        }

        /**
         * 当該{@literal DateCalculator}に対する文字列表現を返します。<br />
         * 
         * @return 当該{@literal DateCalculator}に対する文字列表現
         * @see Object#toString()
         */
        @Override
        public abstract String toString();
    }

    /**
     * 当該インスタンスが保持するDateCalculatorです。<br />
     */
    protected final T dateCalculator;

    /**
     * 指定した{@link Builder}の持つ値に基づいてインスタンスを生成します。<br />
     * 
     * @param builder
     *            有効な{@literal Builder} 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。<br />
     */
    protected <T2 extends OnceAYearHoliday<T>> OnceAYearHoliday(Builder<T, T2> builder) {
        // period() is evaluated here during construction, so year settings must be made before
        // build(). Changing the builder afterwards does not affect this instance. A null name is
        // passed on unchanged.
        super(builder.name, builder.period());
        // The instance keeps the same calculator object the builder holds, so every holiday built
        // from one builder shares it.
        this.dateCalculator = builder.dateCalculator;
    }

    /**
     * 当該{@literal Holiday}に対する追加的な文字列表現を返します。<br />
     * 
     * <p>
     * 本メソッドは、保持するDateCalculatorの{@link DateCalculator#toString()}の結果を返します。<br />
     * </p>
     * 
     * @return 当該{@literal Holiday}に対する追加的な文字列表現
     * @see Object#toString()
     */
    @Override
    protected final String additionalToString() {
        return this.dateCalculator.toString();
    }

    /**
     * 指定した対象期間に合致する規則の日付を取得します。<br />
     * 
     * <p>
     * 本メソッドでは、{@code Builder#build()}にて生成された当該インスタンスに付帯するDateCalculatorに対して
     * {@link OnceAYearHoliday.DateCalculator#getMatchDates(Range)}を実行して結果を取得するだけです。<br />
     * </p>
     * 
     * @param period
     *            対象期間
     */
    @Override
    protected final Set<Date> getMatchDates(Range<Date> period) {
        return this.dateCalculator.getMatchDates(period);
    }

    /**
     * 当該インスタンスが表す休日に該当する場合はtrue、そうでない場合はfalseを返します。<br />
     * 
     * @param date
     *            判定対象となる日付
     * @return 当該インスタンスが表す休日に該当する場合はtrue、そうでない場合はfalse
     * @throws NullPointerException
     *             概要欄を参照
     */
    @Override
    protected final boolean matches(MtDate date) {
        return this.dateCalculator.matches(date);
    }
}
