package com.melsania.statistics;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This will represent a single string value within
 * the stats.
 */
public class StatisticsString extends StatisticsItem {
	private volatile String value = "";

	public StatisticsString(String name) {
		super(name);
		// Reset is disabled, so component resets never clear the value. _reset runs only after
		// enableReset is called.
		super.disableReset();
	}

	synchronized public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Synchronized so concurrent appends don't lose text. Appending null adds the text "null".
	 */
	synchronized public String appendValue(String value) {
		this.value = this.value + value;
		return this.value;
	}

	/**
	 * Strings are intrinsically NOT going to be reset.
	 */
	public void _reset() {
		this.value = "";
	}
	
	/**
	 * Convert this string to a DOM element.
	 */
	public Element toElement(Document doc) {
		Element elem = doc.createElementNS(StatisticsCentral.NAMESPACE, "Stat");
		elem.setAttribute("name", getName());
	
		Text text = doc.createTextNode(value);
		elem.appendChild(text);

		return elem;
	}
}
