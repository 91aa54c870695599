/*
 * Checks that the integer range factory builds commons-lang3 ranges equal to hand-built ones.
 * Exclusive ends become the neighbouring integer, and an open side becomes Integer.MIN_VALUE or
 * MAX_VALUE. Ranges that would hold no value are refused.
 */
package jp.co.beltera.ma_tanaka.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.apache.commons.lang3.Range;
import org.junit.Test;

/** {@link RangeFactory} {@link IntegerRangeFactory} のテストです。 */
public class RangeFactoryTest {

  private final RangeFactory<Integer> factory = IntegerRangeFactory.getInstance();

  /** 包含・除外・単一値・片側・無制限の範囲を作ります。 */
  @Test
  public void buildsRanges() {
    assertEquals(Range.between(1, 5), factory.between(1, 5));
    // Exclusive ends move one step inward, so 1 to 5 exclusive holds 2 through 4.
    assertEquals(Range.between(2, 4), factory.betweenExclusiveOf(1, 5));
    assertEquals(Range.between(1, 4), factory.between(1, true, 5, false));
    assertEquals(Range.is(3), factory.is(3));
    assertEquals(Range.between(3, Integer.MAX_VALUE), factory.startingOn(3));
    assertEquals(Range.between(4, Integer.MAX_VALUE), factory.startingOnExclusiveOf(3));
    assertEquals(Range.between(Integer.MIN_VALUE, 3), factory.upTo(3));
    assertEquals(Range.between(Integer.MIN_VALUE, 2), factory.upToExclusiveOf(3));
    // assertSame shows that one shared instance is returned whenever both ends reach the type
    // limits.
    assertSame(factory.unlimited(), factory.between(Integer.MIN_VALUE, Integer.MAX_VALUE));
  }

  /** 空になる範囲と、値の端を越える範囲は IllegalArgumentException です。 */
  @Test
  public void refusesEmptyRanges() {
    // Exclusive 1 to 2 leaves nothing, reversed ends are refused, and stepping past MAX_VALUE or
    // MIN_VALUE would overflow, so each of these cases throws.
    Runnable[] cases = { () -> factory.betweenExclusiveOf(1, 2), () -> factory.between(5, 1),
        () -> factory.startingOnExclusiveOf(Integer.MAX_VALUE), () -> factory.upToExclusiveOf(Integer.MIN_VALUE) };
    for (Runnable each : cases) {
      try {
        each.run();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
  }
}
