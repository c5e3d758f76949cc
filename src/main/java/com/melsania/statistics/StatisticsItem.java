package com.melsania.statistics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the base class for all the different types of 
 * statistics. The aim is to have a common interface which
 * can be used to export stats in XML form.
 */
abstract public class StatisticsItem {
	private String name;
	/**
	 * Starts as true. While it is false, reset() does nothing and the item keeps its value across
	 * component resets.
	 */
	private volatile boolean reset = true;

	public StatisticsItem(String name) {
		this.name = name;
	}

	/**
	 * Return the name of the statistics item.
	 */
	public String getName() {
		return name;
	}

	public void disableReset() {
		reset = false;
	}

	public void enableReset() {
		reset = true;
	}

	/**
	 * All counters need to be able to reset themselves.
	 */
	public void reset() {
		if(reset)
			_reset();
	}

	protected abstract void _reset();
	
	/**
	 * Convert this item to a DOM element.
	 *
	 * The namespace is StatisticsCentral.NAMESPACE for all items.
	 */
	public abstract Element toElement(Document doc);
}
