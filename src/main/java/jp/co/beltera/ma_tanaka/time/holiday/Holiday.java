/*
 * Defines the shared logic of a holiday: an optional period that limits where it applies, a parent
 * composite, and public queries built on package-level hooks that subclasses implement. isMatch
 * checks the period before delegating to matches. matchDates widens a range to whole days, clips
 * it to the period and lets addMatchDate fill a date-sorted map, while matchNames collects names
 * through addMatchName. Attaching to a parent through setParent widens every ancestor's period to
 * cover this one, and the business-day methods step past dates that isMatch reports as holidays.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.Range;

/**
 * 休日を扱う抽象クラスです。<br>
 * {@link WeekHoliday} {@link MonthAndDayHoliday} {@link CompositeHoliday}はこのクラスを継承します。<br>
 * インスタンス生成はできません。{@link WeekHoliday} {@link MonthAndDayHoliday} {@link CompositeHoliday}利用してください。<br>
 *
 */
public abstract class Holiday {

  /**
   * Null means no period, in which case include, isOverlappedBy and includePeriodOf are false and
   * the holiday never matches.
   */
  private Range<Date> period;

  private CompositeHoliday parent;

  /**
   * Widens term to whole days: the start has its time cleared and the end moves to the last time
   * of its day, unless a bound is the MIN_DATE or MAX_DATE sentinel. Example: 10:30 on 3 January
   * to 09:00 on 5 January becomes the start of 3 January to the end of 5 January; an already
   * aligned term is returned as the same instance.
   */
  static final Range<Date> adjustmentOf(final Range<Date> term) {

    final Date dateStartTerm = term.getMinimum().equals(MtDate.MIN_DATE)
                                    ? MtDate.MIN_DATE
                                    : MtDate.of(term.getMinimum()).clearTime().toDate();

    final Date dateEndTerm = term.getMaximum().equals(MtDate.MAX_DATE)
                                    ? MtDate.MAX_DATE
                                    : MtDate.of(term.getMaximum()).toLastTimeOfDay().toDate();

    return term.getMinimum().equals(dateStartTerm) && term.getMaximum().equals(dateEndTerm) ? term : Range.between(dateStartTerm, dateEndTerm);
   }

  /**
   * 休日名が複数ある場合に、空文字列の休日名を取り除きます。<br>
   *
   * @param names　休日名一覧
   */
  private static void removeBlankName(Set<String> names) {
    // A single name is kept even when blank, so a lone blank name still marks a match.
    if (names.size() <= 1) {
      return;
    }
    names.remove("");
  }

  /**
   * 営業日を加算します。<br>
   * 加算する値がマイナス処理の時は、前にさかのぼって営業日を当てます。
   *
   * @param calender 基準日時
   * @param amount 加算する営業日数
   * @return 加算後の日時
   * @throws NullPointerException calenderがnullの時。
   */
  public final Calendar addBusinessDay(Calendar calender, int amount) {
    return addBusinessDay(MtDate.of(calender), amount).toCalendar();
  }

  /**
   * 営業日を加算します。<br>
   * 加算する値がマイナス処理の時は、前にさかのぼって営業日を当てます。
   *
   * @param date 基準日時
   * @param amount 加算する営業日数
   * @return 加算後の日時
   * @throws NullPointerException dateがnullの時。
   */
  public final Date addBusinessDay(Date date, int amount) {
    return addBusinessDay(MtDate.of(date), amount).toDate();
  }

  private MtDate addBusinessDay(MtDate mtDate, int amount) {
    // Negative amounts walk backwards one day at a time; zero skips the loop and returns the start
    // date.
    int direction = amount >= 0 ? 1 : -1;
    for (int count = 0; count < Math.abs(amount); count++) {
      // 休日でない日に到達するまで日付を進める
      while (isMatch(mtDate.addDay(direction))) {
      }
    }
    return mtDate;
  }

  /**
   * 各休日クラスの実装です。<br>
   * matchDatesの為に休日クラスごとの休日情報を格納します。<br>
   *
   * @param term 対象とする期間
   * @param filluped 一致する日付
   */
  abstract void addMatchDate(Range<Date> term, Map<Date, Set<String>> filluped);

  /**
   * 各休日クラスの実装です。<br>
   * matchNamesの為に休日クラスごとの休日名を格納します。<br>
   *
   * @param mtDate 基準日
   * @param matchNames 一致する休日名
   */
  abstract void addMatchName(MtDate mtDate, Set<String> matchNames);

  /**
   * この休日の祖先休日一覧を戻します。<br>
   * 祖先休日とは、{@link CompositeHoliday#add(Holiday)}で設定された親の複合休日と、その祖先休日のことです。<br>
   *
   * @return 祖先休日一覧
   */
  final Set<CompositeHoliday> ancestors() {
    // Walks up the parent chain recursively, so the set holds the parent, the grandparent and so
    // on; a holiday without a parent gets an empty set.
    Set<CompositeHoliday> result = new HashSet<CompositeHoliday>();
    if (hasParent()) {
      result.add(parent());
      result.addAll(parent().ancestors());
    }
    return result;
  }

  /**
   * otherを含んでいるか判定します。
   *
   * @param other 休日
   * @return 含んでいる場合はtrue
   */
  abstract boolean contains(CompositeHoliday other);

  /**
   * 休日期間の開始日を返します。<br>
   * 無期間の場合は、MtDate.MAX_DATEを返します。
   *
   * @return 期間の開始日
   */
 final Date from() {
    // The inverted sentinels, MAX for the start and MIN for the end, let ObjectUtils.min and max
    // in replaceAncestorsPeriod simply take the other side's bounds when an ancestor has no period
    // yet.
    return hasPeriod() ? period.getMinimum() : MtDate.MAX_DATE;
  }

  private boolean hasParent() {
    return parent != null ? true : false;
  }

  private boolean hasPeriod() {
    return period != null ? true : false;
  }

  private boolean include(Date date) {
    return hasPeriod() ? period.contains(date) : false;
  }

  /**
   * mtDateが休日期間内であるかを判定します。<br>
   *
   * @param mtDate 対象とする日付
   * @return 休日期間内であればtrue
   * @throws NullPointerException mtDateがnullの時。
   */
  final boolean include(MtDate mtDate) {
    return include(mtDate.toDate());
  }

  final boolean includePeriodOf(Holiday target) {
    return hasPeriod() ? period.containsRange(target.period) : false;
  }

  final Range<Date> intersectionWith(Range<Date> other) {
    return period.intersectionWith(other);
  }

  /**
   * dateが休日であるかを判定します。<br>
   * dateがnullである場合は、falseを返します。<br>
   *
   * @param date 対象とする日付
   * @return 休日であればtrue
   */
  public final boolean isMatch(Date date) {
    return date == null ? false : isMatch(MtDate.of(date));
  }

  final boolean isMatch(final MtDate mtDate) {
    // Dates outside the period are rejected without calling matches.
    return include(mtDate) ? matches(mtDate) : false;
  }

  final boolean isOverlappedBy(Range<Date> other) {
    return hasPeriod() ? period.isOverlappedBy(other) : false;
  }

  /**
   * termの期間内で休日に一致する日付と、その休日名一覧を戻します。<br>
   * 休日期間外の日付は戻り値mapに登録されません。<br>
   * 休日登録された日に一致する日付が登録されます。この時に複数休日一致時のために休日名一覧がSetとなっています。<br>
   * 複数休日一致時の休日名の順序は、登録順です。<br>
   *
   * @param term 対象とする期間
   * @return 休日の日付と休日名一覧
   */
  public final SortedMap<Date, Set<String>> matchDates(Range<Date> term) {
    SortedMap<Date, Set<String>> result = new TreeMap<Date, Set<String>>();
    // The term is aligned to whole days and then clipped to this holiday's period, so subclasses
    // only see dates inside both.
    Range<Date> adjustedTerm = term == null ? null : adjustmentOf(term);
    if (isOverlappedBy(adjustedTerm)) {
      addMatchDate(intersectionWith(adjustedTerm), result);
    }
    // Blank names are pruned only after every child has added its names, so a blank name survives
    // only when it is the date's only name.
    for (Set<String> names : result.values()) {
      removeBlankName(names);
    }
    return result;
  }

  abstract boolean matches(MtDate mtDate);

  /**
   * dateの日付の休日名一覧を戻します。<br>
   * 休日期間外の場合や一致する休日が無い場合は、nullを戻します。<br>
   * 複数休日一致時の休日名の順序は、登録順です。<br>
   *
   * @param date 対象とする日付
   * @return 休日名一覧
   */
  public final Set<String> matchNames(Date date) {
    // Returns null rather than an empty set, both outside the period and when no child contributed
    // a name.
    if (!include(date)) {
      return null;
    }
    Set<String> result = new LinkedHashSet<String>();
    addMatchName(MtDate.of(date), result);
    if (result.isEmpty()) {
      return null;
    }
    removeBlankName(result);
    return result;
  }

  /**
   * 親休日を戻します。<br>
   *
   * @return 親休日
   */
  private CompositeHoliday parent() {
    return parent;
  }

  private void replaceAncestorsPeriod() {
    if (!hasPeriod()) {
      return;
    }
    for (CompositeHoliday ancestor : ancestors()) {
      // Example: an ancestor with no period has from MAX_DATE and to MIN_DATE, so the merge takes
      // exactly this holiday's bounds; an ancestor that already covers the period is left alone.
      if (!ancestor.includePeriodOf(this)) {
        ancestor.setPeriod(DateRangeFactory.getInstance().between(ObjectUtils.min(ancestor.from(), from()), ObjectUtils.max(ancestor.to(), to())));
      }
    }
  }

  final void setParent(CompositeHoliday parent) {
    this.parent = parent;
    // The parent must be stored before widening, since ancestors() walks up from it.
    replaceAncestorsPeriod();
  }

  final void setPeriod(Range<Date> period) {
    this.period = period;
  }

  /**
   * 休日期間の終了日を返します。
   * 無期間の場合は、MtDate.MIN_DATEを返します。
   *
   * @return 期間の終了日
   */
  final Date to() {
    return hasPeriod() ? period.getMaximum() : MtDate.MIN_DATE;
  }

  /**
   * dateを基準に、その月の最初の営業日を戻します。<br>
   * dateのTimeはクリアされません。<br>
   *
   * @param calendar 対象カレンダー
   * @return その月の最初の営業日
   * @throws NullPointerException calenderがnullの時。
   */
  public final Calendar toFirstBussinessDayOfMonth(Calendar calendar) {
    return toFirstBussinessDayOfMonth(MtDate.of(calendar)).toCalendar();
  }

  /**
   * dateを基準に、その月の最初の営業日を戻します。<br>
   *
   * @param date 対象日付
   * @return その月の最初の営業日
   * @throws NullPointerException dateがnullの時。
   */
  public final Date toFirstBussinessDayOfMonth(Date date) {
    return toFirstBussinessDayOfMonth(MtDate.of(date)).toDate();
  }

  private MtDate toFirstBussinessDayOfMonth(MtDate mtDate) {
    // The first day is kept when it is not a holiday; otherwise addBusinessDay moves it forward
    // one business day.
    mtDate.setDay(1);
    if (isMatch(mtDate)) {
      addBusinessDay(mtDate, 1);
    }
    return mtDate;
  }

  /**
   * dateを基準に、その月の最後の営業日を戻します。<br>
   * dateのTimeはクリアされません。<br>
   *
   * @param calender 対象カレンダー
   * @return その月の最後の営業日
   * @throws NullPointerException calenderがnullの時。
   */
  public final Calendar toLastBussinessDayOfMonth(Calendar calender) {
    return toLastBussinessDayOfMonth(MtDate.of(calender)).toCalendar();
  }

  /**
   * dateを基準に、その月の最後の営業日を戻します。<br>
   *
   * @param date 対象日付
   * @return その月の最後の営業日
   * @throws NullPointerException dateがnullの時。
   */
  public final Date toLastBussinessDayOfMonth(Date date) {
    return toLastBussinessDayOfMonth(MtDate.of(date)).toDate();
  }

  private MtDate toLastBussinessDayOfMonth(MtDate mtDate) {
    // Mirrors the first-business-day case: a holiday on the last day moves back one business day.
    mtDate.toLastDayOfMonth();
    if (isMatch(mtDate)) {
      addBusinessDay(mtDate, -1);
    }
    return mtDate;
  }

  @Override
  public String toString() {
    return String.format("period=%s", period);
  }

}
