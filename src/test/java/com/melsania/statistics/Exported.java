package com.melsania.statistics;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds elements in what StatisticsCentral.getAsDocument() exports.
 */
class Exported {
	/**
	 * Exports the whole central on every call and returns its Component with the given name, or
	 * null.
	 */
	static Element component(StatisticsCentral central, String name) throws Exception {
		return child(central.getAsDocument().getDocumentElement(), "Component", name);
	}

	/**
	 * Searches all descendants, not only direct children, and matches only elements in
	 * StatisticsCentral.NAMESPACE.
	 */
	static NodeList children(Element parent, String tag) {
		return parent.getElementsByTagNameNS(StatisticsCentral.NAMESPACE, tag);
	}

	static Element child(Element parent, String tag, String name) {
		return child(parent, tag, "name", name);
	}

	/**
	 * The first element with the given tag and attribute value, or null.
	 */
	static Element child(Element parent, String tag, String attribute, String value) {
		NodeList nodes = children(parent, tag);
		for(int i=0; i < nodes.getLength(); i++) {
			Element element = (Element)nodes.item(i);
			// value must not be null; DOM returns an empty string for a missing attribute, so an
			// absent name never matches a real one.
			if(value.equals(element.getAttribute(attribute)))
				return element;
		}
		return null;
	}
}
