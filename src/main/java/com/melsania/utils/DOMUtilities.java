package com.melsania.utils;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Helper methods for working with DOM documents.
 */
public class DOMUtilities {
	/**
	 * Return a new, empty, namespace aware DOM document.
	 */
	public static Document newDocument() throws ParserConfigurationException {
		// A new factory on every call, so callers share no factory or builder between threads.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().newDocument();
	}
}
