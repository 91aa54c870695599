/*
 * Supplies one shared RangeFactory for java.util.Date, bounded by MtDate.MIN_DATE and
 * MtDate.MAX_DATE, whose neighbouring values lie one millisecond apart; the class cannot be
 * instantiated.
 */
package jp.co.beltera.ma_tanaka.time;

import java.util.Date;

import jp.co.beltera.ma_tanaka.lang.RangeFactory;

public class DateRangeFactory {
	private static final RangeFactory<Date> INSTANCE = new RangeFactory<Date>(
			new RangeFactory.Type<Date>() {
				@Override
				protected Date max() {
					return MtDate.MAX_DATE;
				}

				@Override
				protected Date min() {
					return MtDate.MIN_DATE;
				}

				@Override
				protected Date next(final Date obj) {
					// The given Date is only read: MtDate builds its own Calendar from its
					// milliseconds.
					return MtDate.of(obj).toJustAfter().toDate();
				}

				@Override
				protected Date prev(final Date obj) {
					return MtDate.of(obj).toJustBefore().toDate();
				}
			});

	public static RangeFactory<Date> getInstance() {
		return INSTANCE;
	}

	private DateRangeFactory() {
	}
}
