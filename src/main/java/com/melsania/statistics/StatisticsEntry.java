package com.melsania.statistics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is a counter held in a statistics component. The
 * aim of it is to hold a counter, which can be accessed relatively
 * cheaply.
 */
public class StatisticsEntry extends StatisticsItem {
	/**
	 * volatile lets the unsynchronized getValue and toElement see the latest write and read the
	 * 64-bit value whole. Updates still need the lock because ++ is a read-modify-write.
	 */
	private volatile long count = 0L;

	public StatisticsEntry(String name) {
		super(name);
	}

	/**
	 * Explicitly increment the counter by 1.
	 */
	public synchronized void increment() {
		count++;
	}

	/**
	 * Increment the counter by 1.
	 */
	public synchronized long incrementAndReturn() {
		return ++count;
	}

	/**
	 * Increment via an addition. There is an alias method
	 * addAndReturn for convenience.
	 */
	public synchronized long add(long value) {
		count = count + value;
		return count;
	}

	/**
	 * Increment via an addition. There is an alias method
	 * for this called add for convenience.
	 */
	public synchronized long addAndReturn(long value) {
		count = count + value;
		return count;
	}

	/**
	 * This will decrement the value by 1.
	 */
	public synchronized void decrement() {
		count--;
	}

	/**
	 * This will decrement the value by 1.
	 */
	public synchronized long decrementAndReturn() {
		--count;
		return count;
	}

	/**
	 * Explicitly set the value. Ideally, you wont need to do this
	 * because you will be incrementing as you go along.
	 */
	public synchronized void setValue(long value) {
		count = value;
	}

	/**
	 * Explicitly set the value. Ideally, you wont need to do this
	 * because you will be incrementing as you go along. However,
	 * sometime this is needed.
	 */
	public synchronized long setValueAndReturn(long value) {
		count = value;
		return value;
	}

	/**
	 * Return the current value of the counter.
	 */
	public long getValue() {
		return count;
	}

	/**
	 * Return the stringified value.
	 */
	public String getStringValue() {
		return Long.toString(
			getValue() );
	}

	/**
	 * This will set the internal value if the value being passed in
	 * is greater than the current value.
	 */
	public void setMaxValue(StatisticsEntry statsEntry) {
		// Check the value passed in.
		long qEntries = statsEntry.getValue();
		// The other entry is read before this lock is taken, so only one entry lock is held at a
		// time. Two entries updating from each other cannot deadlock.
		synchronized(this) {
			if(qEntries > count)
				count = qEntries;
		}
	}
	
	/**
	 * Reset the current statistics.
	 */
	public synchronized void _reset() {
		// Reached only through StatisticsItem.reset, which skips it while reset is disabled.
		count = 0L;
	}
	
	/**
	 * Convert this counter to a DOM element.
	 */
	public Element toElement(Document doc) {
		Element elem = doc.createElementNS(StatisticsCentral.NAMESPACE, "Stat");
		elem.setAttribute("name", getName());
		elem.setAttribute("value", Long.toString(count));

		return elem;
	}
}
