package com.melsania.statistics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This will store an up-to-date value for how fast a particular
 * operation is running. It has some specific characteristics.
 * The aim is to be able to collect not only a total time for something
 * but also to be able to get a weeding of how it is performing.
 * That is, with One second intervals, how many times did it take
 * 0 to 1 seconds, 1-2, and so on.
 */
public class StatisticsRange extends StatisticsItem {
	private long bucketSize = 1L;
	private int numBuckets = 5;
	private long[] levelArray;
	private volatile long[] levels;
	private volatile int called = 0;

	public StatisticsRange(String name, long bucketSize, int numBuckets) {
		super(name);

		this.bucketSize = bucketSize;
		this.numBuckets = numBuckets;

		// Holds numBuckets+1 lower bounds. bucketSize 1000 with 5 buckets gives 0, 1000, 2000,
		// 3000, 4000, 5000.
		this.levelArray = new long[numBuckets+1];
		this.levels = new long[numBuckets];

		// Now fill the level array.
		for(int i=0; i <= numBuckets; i++)
			levelArray[i] = bucketSize * i;
	}

	/**
	 * This will add a value to the level thing.
	 */
	public synchronized void addValue(long value) {
		called++;
		// The scan starts at the top, so the last bucket is open-ended: 7000 is counted in the
		// bucket from 4000. A negative value matches no bucket but still counts in called.
		for(int i=numBuckets-1; i >= 0; i--) {
			if(value >= levelArray[i]) {
				levels[i] ++;
				return;
			}
		}
	}

	/**
	 * This will reset the whole thing.
	 */
	public synchronized void _reset() {
		called = 0;
		for(int i=0; i < numBuckets; i++)
			levels[i] = 0L;
	}

	/**
	 * Get the number of times this has been called.
	 */
	public long getCalls() {
		return called;
	}	
	
	/**
	 * Convert this object to a DOM structure.
	 */
	public synchronized Element toElement(Document doc) {
		Element elem = doc.createElementNS(StatisticsCentral.NAMESPACE, "StatRange");
		elem.setAttribute("name", getName());
		// The last Range element has no upper attribute because it collects every value at or
		// above its lower bound.
		elem.setAttribute("called", Integer.toString(called));

		// Now we have to create some entries for the range.
		for(int i=0; i < numBuckets; i++) {
			Element entry = doc.createElementNS(StatisticsCentral.NAMESPACE, "Range");
			entry.setAttribute("count", Long.toString(levels[i]) );

			// Set the lower bounds.
			entry.setAttribute("lower", Long.toString(levelArray[i]) );
				
			// Set the upper bound.
			if(i != numBuckets -1)
				entry.setAttribute("upper", Long.toString(levelArray[i+1]) );

			// Add in the entry.
			elem.appendChild(entry);
		}
		
		return elem;
	}
}
