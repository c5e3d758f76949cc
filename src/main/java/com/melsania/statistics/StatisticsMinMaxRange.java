package com.melsania.statistics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This will do the same thing, but will also add in the minimum
 * and maximum values to the statistics.
 */
public class StatisticsMinMaxRange extends StatisticsRange {
	private long total = 0L;
	private long min = Long.MAX_VALUE;
	private long max = Long.MIN_VALUE;

	public StatisticsMinMaxRange(String name, long interval, int numLevels) {
		super(name, interval, numLevels);
	}

	/**
	 * This will add a value to the levels. The value added
	 * is used to maintain a count of the total time.
	 */
	public synchronized void addValue(long value) {
		// Min, max and total keep the raw value, but the buckets receive value/1000. With
		// rangeSize 1, a value of 2500 lands in the bucket whose lower bound is 2.
		total += value;
		if(value < min)
			min = value;	
		if(value > max)
			max = value;

		// Add a value.
		super.addValue(value/1000);
	}

	/**
	 * This is how to reset this object.
	 */
	public synchronized void _reset() {
		super._reset();
		total = 0L;
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
	}
	
	/**
	 * Convert this range to a DOM element, adding the minimum,
	 * maximum and average values.
	 */
	public synchronized Element toElement(Document doc) {
		Element elem = super.toElement(doc);
		elem.setAttribute("MinMax", "true");

		if(min != Long.MAX_VALUE)
			elem.setAttribute("min", Long.toString(min));
		if(max != Long.MIN_VALUE)
			elem.setAttribute("max", Long.toString(max));
		
		long called = super.getCalls();
		// avg uses integer division: a total of 2500 over 2 calls gives 1250. Min and max are left
		// out while they still hold their starting sentinels.
		if(called != 0)
			elem.setAttribute("avg", Long.toString(total/called));

		return elem;
	}
}
