/*
 * Groups child holidays into one holiday whose period grows to cover every child that has a
 * period. Queries fan out over the children in insertion order. A date matches when any child both
 * covers it with its period and matches it. Names and dates are collected only from children whose
 * periods include the date or overlap the range, and the range handed to each child is first cut
 * down to that child's period.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.MtDate;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/**
 * 複合休日クラスです。<br>
 * 複数の休日クラス({@link WeekHoliday} {@link MonthAndDayHoliday} {@link CompositeHoliday}など)をそれぞれの期間を保ったままグループ化します。<br>
 * 下記のように利用します。
 * <pre>{@code
 * CompositeHoliday result = new CompositeHoliday();
 * result.add(new WeekHoliday(Week.SUNDAY));
 * result.add(MonthAndDayHoliday.Builder.of(1, 1).name("元日").fromYear(2015).build());
 * }</pre>
 * 子休日を追加すると、この複合休日の休日期間は子休日の期間を含むように広げられます。<br>
 * 休日名が必要なときは{@link #matchNames(Date)}、休日日付が必要なときは{@link #matchDates(Range)}、一致するかどうかを判定するときは{@link #isMatch(Date)}を利用します。<br>
 */
public final class CompositeHoliday
                  extends Holiday {

  private final Set<Holiday> children = new LinkedHashSet<Holiday>();

  /**
   * コンストラクタ
   */
  public CompositeHoliday() {
    super();
  }

  /**
   * 休日を追加します。<br>
   * 追加すると、再帰的に親となっている複合休日クラスの休日期間を更新します。これで、子休日の期間を親で超えることが無くなるため、親休日から利用しやすくなります。<br>
   * 循環参照が発生するとIllegalArgumentExceptionとなります。但し、同じものを2回以上登録した場合は許可しています。<br>
   *
   * @param holiday 休日
   * @throws IllegalArgumentException 循環参照が発生した時。
   * @throws NullPointerException holidayがnullの時。
   */
  public void add(Holiday holiday) {
    // The cycle check runs before the child is stored, so a rejected holiday leaves both the
    // children and its parent unchanged.
    validateCircularReference(Validate.notNull(holiday));

    children.add(holiday);
    // Setting the parent widens this composite and every ancestor above it to cover the child's
    // period; re-adding the same child is allowed and the set keeps one entry.
    holiday.setParent(this);
  }

  private void validateCircularReference(Holiday holiday) {
    // Example: after A.add(B), calling B.add(A) checks A and B, and A contains itself, so it
    // throws; A.add(A) fails the same way.
    Set<CompositeHoliday> ancestorAndMe = ancestors();
    ancestorAndMe.add(this);
    for (CompositeHoliday ancestor : ancestorAndMe) {
      if (holiday.contains(ancestor)) {
        throw new IllegalArgumentException("detected circular reference.");
      }
    }
  }

  @Override
  void addMatchDate(Range<Date> adjustedRange, Map<Date, Set<String>> result) {
    for (Holiday child : children) {
      if (child.isOverlappedBy(adjustedRange)) {
        child.addMatchDate(child.intersectionWith(adjustedRange), result);
      }
    }
  }

  @Override
  void addMatchName(MtDate mtDate, Set<String> result) {
    for (Holiday child : children) {
      if (child.include(mtDate)) {
        child.addMatchName(mtDate, result);
      }
    }
  }

  @Override
  boolean contains(CompositeHoliday target) {
    if (target == this) {
      return true;
    }
    for (Holiday child : children) {
      if (child.contains(target)) {
        return true;
      }
    }
    return false;
  }

  @Override
  boolean matches(MtDate mtDate) {
    for (Holiday child : children) {
      if (child.isMatch(mtDate)){
       return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return String.format("[%s, children=%s]", super.toString(), children);
  }

}
