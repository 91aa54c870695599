package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.MtDate;
import jp.co.beltera.ma_tanaka.time.Week;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * <font color="gray"> 毎週、(月曜から日曜までの)曜日によって表される休日を照会します。
 * </font>
 */
public class WeekHoliday extends LeafHoliday {

    /**
     * (月曜から日曜までの)曜日
     */
    protected final Week week;

    /**
     * 指定した{@code Week}に基づく休日を生成します。
     * 
     * @param name
     *            祝日の名称 {@code null}或いは空の場合は、<br />
     *            無名の休日を表します。
     * @param week
     *            (月曜から日曜までの)曜日 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
     * 
     * @throws NullPointerException
     *             概要欄を参照
     */
    public WeekHoliday(String name, Week week) {
        // Passes a null period; what that means is decided by LeafHoliday.
        this(name, week, null);
    }

    /**
     * 指定した{@code Week}に基づく休日を生成します。
     * 
     * @param name
     *            祝日の名称 {@code null}或いは空の場合は、<br />
     *            無名の休日を表します。
     * @param week
     *            (月曜から日曜までの)曜日 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
     * @param period
     *            表す期間
     * 
     * @throws NullPointerException
     *             概要欄を参照
     */
    public WeekHoliday(String name, Week week, Range<Date> period) {
        super(name, period);
        // The superclass constructor must run first, so a null week is rejected only after
        // LeafHoliday has taken the name and period.
        this.week = Validate.notNull(week);
    }

    /**
     * 指定した{@code Week}に基づく無名の休日を生成します。<br />
     * 
     * @param week
     *            (月曜から日曜までの)曜日 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
     * 
     * @throws NullPointerException
     *             概要欄を参照
     */
    public WeekHoliday(Week week) {
        this(week, null);
    }

    /**
     * 指定した{@code Week}に基づく無名の休日を生成します。<br />
     * 
     * @param week
     *            (月曜から日曜までの)曜日 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
     * @param period
     *            表す期間
     * 
     * @throws NullPointerException
     *             概要欄を参照
     */
    public WeekHoliday(Week week, Range<Date> period) {
        this(null, week, period);
    }

    /**
     * 当該<tt>WeekHoliday</tt>に対する追加的な文字列表現を返します。<br />
     * 
     * <p>
     * 当該メソッドでは、以下を返します。<br />
     * 曜日の参照値
     * </p>
     */
    @Override
    protected final String additionalToString() {
        return String.format("week=%s", this.week);
    }

    /**
     * 指定した対象期間に含まれる当祝日に該当する日付をすべて返します。<br />
     * <font color="gray"> 対象期間の開始日以降で最初に該当する曜日から、1週間ずつ進めて収集します。</font>
     * 
     * @param period
     *            対象期間 必須<br />
     *            {@code null}が指定された場合、{@code NullPointerException}を送出します。
     * @return 対象期間に含まれる当祝日に該当する日付の集合
     * @throws NullPointerException
     *             概要欄を参照
     */
    @Override
    protected final Set<Date> getMatchDates(Range<Date> period) {
        // セットの取得
        Set<Date> result = new HashSet<Date>();
        MtDate dateOfFrom = MtDate.of(period.getMinimum());
        // Days from the period start forward to the first wanted weekday. Example with
        // Week.count() of 7: a start value of 5 and a wanted value of 2 give 2 - 5 = -3, which is
        // raised to 4.
        int addedDay = (this.week.value() - dateOfFrom.getWeek().value());
        if (addedDay < 0) {
            // Keeps the offset non-negative so the first date is never before the period start. An
            // offset of 0 keeps the start day itself.
            addedDay += Week.count();
        }
        // The return value of addDay is ignored; the loop relies on the call moving dateOfFrom
        // itself.
        dateOfFrom.addDay(addedDay);
        while (true) {
            // Dates only increase, so the first one outside the period means all later ones are
            // outside too. A period shorter than the offset gives an empty set.
            if (!period.contains(dateOfFrom.toDate())) {
                break;
            }
            result.add(dateOfFrom.toDate());
            dateOfFrom.addDay(Week.count());
        }
        return result;
    }

    /**
     * 当祝日に該当する場合はtrue、そうでない場合はfalseを返します。<br />
     * 
     * @param date
     *            判定対象となる日付
     */
    @Override
    protected final boolean matches(MtDate date) {
        final boolean result;
        // Only the weekday is compared; the period plays no part here.
        if (date.getWeek() == this.week) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
