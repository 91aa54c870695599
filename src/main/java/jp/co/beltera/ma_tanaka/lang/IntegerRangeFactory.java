/*
 * Supplies one shared RangeFactory for Integer whose bounds are Integer.MIN_VALUE and
 * Integer.MAX_VALUE and whose steps add or subtract one, so exclusive bounds can become inclusive
 * ones.
 */
package jp.co.beltera.ma_tanaka.lang;

/** このクラスは {@link Integer} を対象とした {@link RangeFactory} を生成します。 */
public class IntegerRangeFactory {

  private static final RangeFactory<Integer> INSTANCE =
      new RangeFactory<>(new RangeFactory.Type<Integer>() {

        @Override
        protected Integer max() {
          return Integer.MAX_VALUE;
        }

        @Override
        protected Integer min() {
          return Integer.MIN_VALUE;
        }

        @Override
        protected Integer next(Integer obj) {
          // MAX_VALUE never reaches here, because getNext rejects the maximum first.
          return obj + 1;
        }

        @Override
        protected Integer prev(Integer obj) {
          return obj - 1;
        }
      });

  /** {@link Integer} を対象とした {@link RangeFactory} を返します。 */
  public static RangeFactory<Integer> getInstance() {
    return INSTANCE;
  }

  private IntegerRangeFactory() {
  }
}
