/*
 * Base for holidays that carry one name and answer date queries themselves through matches and
 * getMatchDates. A null name becomes empty and a null period unlimited. addMatchDate records the
 * name under each matching date, creating a LinkedHashSet the first time a date is seen, so names
 * keep insertion order; addMatchName adds the name only when matches accepts the date.
 */
package jp.co.beltera.ma_tanaka.time.holiday;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import jp.co.beltera.ma_tanaka.time.DateRangeFactory;
import jp.co.beltera.ma_tanaka.time.MtDate;

import org.apache.commons.lang3.Range;
import org.apache.commons.lang3.StringUtils;

/**
 * {@link LeafHoliday} は葉要素の祝日です。
 * 
 */
public abstract class LeafHoliday extends Holiday {

    private static final String SEPARATOR = ", ";

    protected LeafHoliday(String name, Range<Date> period) {
        this.name = name == null ? StringUtils.EMPTY : name;
        this.setPeriod(period == null ? DateRangeFactory.getInstance().unlimited()
            : adjustmentOf(period));
    }

    @Override
    protected abstract boolean matches(MtDate date);

    protected abstract String additionalToString();

    @Override
    final void addMatchDate(Range<Date> range, Map<Date, Set<String>> matchDates) {
        for (Date date : getMatchDates(range)) {
            if (!matchDates.containsKey(date))
                matchDates.put(date, new LinkedHashSet<String>());
            matchDates.get(date).add(name);
        }
    }

    @Override
    final void addMatchName(MtDate date, Set<String> matchNames) {
        if (matches(date))
            matchNames.add(name);
    }

    /**
     * A leaf holds no other holidays, so it never contains a composite.
     */
    @Override
    final boolean contains(CompositeHoliday holiday) {
        return false;
    }

    protected abstract Set<Date> getMatchDates(Range<Date> period);

    @Override
    public final String toString() {
        return String.format("[%s, name=%s%s%s]", super.toString(), name,
            StringUtils.isBlank(additionalToString()) ? StringUtils.EMPTY : SEPARATOR,
            additionalToString());
    }

    private final String name;
}
