package com.melsania.statistics;

import org.w3c.dom.Element;

/**
 * This should be implemented to write out statistics for a particular
 * interface via some kind of data-source.
 */
public interface StatisticsCallback {
	/**
	 * This method is called for each individual statistic.
	 *
	 * @param component  the statistics component.
	 * @param statName   the name of the statistic.
	 * @param statValue  the actual value of the statistic as a string.
	 * @param statType   the declared type.
	 */
	public void writeStatistics(Element component, String statName,
															String statValue, String statType);
}
