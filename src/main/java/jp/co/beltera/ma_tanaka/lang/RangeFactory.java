/*
 * Builds commons-lang3 Range objects over a discrete Comparable type described by a Type, which
 * supplies the minimum, the maximum and the step to the next or previous value. Every public
 * method reduces its bounds to an inclusive pair and passes it to getRange, which rejects an
 * inverted pair and returns the one cached unlimited range when the pair spans min to max.
 */
package jp.co.beltera.ma_tanaka.lang;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.Validate;

/** このクラスは値の範囲を {@link Range} で表すためのファクトリです。 */
public class RangeFactory<T extends Comparable<T>> {

  /**
   * Subclasses define the value domain, and the private getNext and getPrev keep the step methods
   * from running past either end.
   */
  public static abstract class Type<T extends Comparable<T>> {

    /** 次の値を返します。 */
    private T getNext(T obj) {
      if (obj.equals(this.max())) {
        throw new IllegalArgumentException(String.format("%s has not next.", obj));
      }
      return this.next(obj);
    }

    /** 前の値を返します。 */
    private T getPrev(T obj) {
      if (obj.equals(this.min())) {
        throw new IllegalArgumentException(String.format("%s has not previous.", obj));
      }
      return this.prev(obj);
    }

    /** 値の最大値を返します。 */
    protected abstract T max();

    /** 値の最小値を返します。 */
    protected abstract T min();

    /** 次の値を返します。 */
    protected abstract T next(T obj);

    /** 前の値を返します。 */
    protected abstract T prev(T obj);
  }

  /** 値の範囲を表す {@link Range} を作成します。 */
  private static <T extends Comparable<T>> Range<T> createRange(T fromInclusive, T toInclusive) {
    return Range.between(fromInclusive, toInclusive);
  }

  private final Type<T> type;

  /**
   * {@link #unlimited()} により返される無制限の範囲を表す {@link Range} オブジェクト。
   */
  private Range<T> unlimited;

  public RangeFactory(Type<T> type) {
    this.type = Validate.notNull(type);
  }

  /**
   * 値の範囲を表す {@link Range} を作成します。
   */
  public Range<T> between(T from, boolean includeFrom, T to, boolean includeTo) {
    // Exclusive ends become inclusive ones by stepping inward: for Integer, between(1, false, 5,
    // false) becomes getRange(2, 4).
    return getRange(includeFrom ? from : type.getNext(from), includeTo ? to : type.getPrev(to));
  }

  /**
   * 値の範囲を表す {@link Range} を作成します。
   */
  public Range<T> between(T fromInclusive, T toInclusive) {
    return getRange(fromInclusive, toInclusive);
  }

  /**
   * 値の範囲を表す {@link Range} を作成します。
   */
  public Range<T> betweenExclusiveOf(T fromExclusive, T toExclusive) {
    return between(fromExclusive, false, toExclusive, false);
  }

  /** 値の範囲を表す {@link Range} オブジェクトを生成します。 */
  private Range<T> getRange(T fromInclusive, T toInclusive) {

    // An empty result is refused rather than built: betweenExclusiveOf(3, 4) steps to from 4, to 3
    // and throws here.
    if (fromInclusive.compareTo(toInclusive) > 0) {
      throw new IllegalArgumentException(
          String.format("from greater than to.{from=%s, to=%s}", fromInclusive, toInclusive));
    }

    // Bounds equal to the whole domain share the cached instance instead of getting a new Range.
    if (fromInclusive.equals(type.min()) && toInclusive.equals(type.max())) {
      return this.unlimited();
    }

    return createRange(fromInclusive, toInclusive);
  }

  /**
   * 値が引数の値と等しい {@link Range} を作成します。
   */
  public Range<T> is(T element) {
    return getRange(element, element);
  }

  /**
   * 値が引数の値以上の {@link Range} を作成します。
   */
  public Range<T> startingOn(T fromInclusive) {
    return getRange(fromInclusive, type.max());
  }

  /**
   * 値が引数の値よりも大きい {@link Range} を作成します。
   */
  public Range<T> startingOnExclusiveOf(T fromExclusive) {
    // Passing the maximum throws from getNext, since no value lies above it.
    return between(fromExclusive, false, type.max(), true);
  }

  /**
   * すべての値を範囲とした {@link Range} を取得します。
   */
  public Range<T> unlimited() {

    // Built on the first call, after which the same object is returned.
    if (unlimited == null) {
      unlimited = createRange(type.min(), type.max());
    }

    return unlimited;
  }

  /**
   * 値が引数の値以下の {@link Range} を作成します。
   */
  public Range<T> upTo(T toInclusive) {
    return getRange(type.min(), toInclusive);
  }

  /**
   * 値が引数の値よりも小さい {@link Range} を作成します。
   */
  public Range<T> upToExclusiveOf(T toExclusive) {
    return between(type.min(), true, toExclusive, false);
  }
}
