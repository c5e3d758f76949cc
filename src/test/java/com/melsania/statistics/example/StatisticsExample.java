/*
 * Builds a small statistics set as an application would: a supplier component with a counter, a
 * string, a bucketed range, a min/max range and one error message, plus a web component with one
 * session. It then serializes the whole export to standard output as indented XML.
 */
package com.melsania.statistics.example;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.struts.action.ActionForward;
import org.springframework.mock.web.MockHttpServletRequest;

import com.melsania.statistics.StatisticsCentral;
import com.melsania.statistics.StatisticsComponent;
import com.melsania.statistics.StatisticsComponentWeb;

/**
 * Feeds a few statistics into a StatisticsCentral, as an application
 * would, and prints the export as indented XML. The HTTP request that a
 * servlet container would hand the application is Spring's
 * MockHttpServletRequest.
 */
public class StatisticsExample {
	public static void main(String[] args) throws Exception {
		// No node name is given, so the exported server is named after the local host.
		StatisticsCentral central = StatisticsCentral.getInstance("ExampleShop");

		StatisticsComponent supplier = central.newComponent(
			StatisticsComponent.SUPPLIER_COMPONENT, "HTTP", "PriceSupplier");
		supplier.increment("requests");
		supplier.increment("requests");
		supplier.newString("version").setValue("2.1");
		// With buckets 100 wide, 150 falls in the second bucket, [100,200).
		supplier.newRange("responseSize", 100, 3).addValue(150);
		supplier.newMinMaxRange("responseTime", 1, 3).addValue(1500);
		supplier.newMinMaxRange("responseTime", 1, 3).addValue(2500);
		supplier.newMessage("Connection timed out");

		StatisticsComponentWeb web = central.webComponent(
			StatisticsComponent.HTTP_COMPONENT, "Struts", "Shop");
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/shop/search.do");
		web.newSession(request, new ActionForward("/search.jsp"), "en");

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// OutputKeys.INDENT turns indenting on but sets no width; this property of the
		// Apache-based JDK transformer sets two spaces per level.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		transformer.transform(new DOMSource(central.getAsDocument()), new StreamResult(System.out));
	}
}
