/*
 * Tests StatisticsCentral as one shared instance per product name, whose node name is fixed by the
 * first getInstance call and falls back to the local host name when none is given. The other tests
 * create components through it, export with getAsDocument and read the DOM back through the
 * Exported helpers, checking what reset clears and what it keeps. Because the instance outlives
 * each JUnit test object, every test uses its own component names.
 */
package com.melsania.statistics;

import static com.melsania.statistics.Exported.child;
import static com.melsania.statistics.Exported.children;
import static com.melsania.statistics.Exported.component;
import static org.junit.Assert.*;

import java.net.InetAddress;

import javax.xml.datatype.DatatypeFactory;

import org.apache.struts.action.ActionForward;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.w3c.dom.Element;

public class StatisticsCentralTest {
	/**
	 * JUnit builds a new test object for each test, but getInstance returns the same shared
	 * instance, so components from earlier tests are still present.
	 */
	private StatisticsCentral central = StatisticsCentral.getInstance("CentralTest", "node1");

	/**
	 * Parses an xs:dateTime attribute such as start or end into epoch milliseconds so times
	 * compare as numbers.
	 */
	private static long millis(Element element, String attribute) throws Exception {
		return DatatypeFactory.newInstance().newXMLGregorianCalendar(element.getAttribute(attribute))
			.toGregorianCalendar().getTimeInMillis();
	}

	@Test
	public void oneInstancePerProduct() throws Exception {
		assertSame(central, StatisticsCentral.getInstance("CentralTest"));
		// The node2 argument is ignored because the instance already exists, so the export still
		// names node1.
		assertSame(central, StatisticsCentral.getInstance("CentralTest", "node2"));
		assertEquals("node1", central.getAsDocument().getDocumentElement().getAttribute("name"));

		StatisticsCentral local = StatisticsCentral.getInstance("CentralTest-local");
		assertNotSame(central, local);
		assertEquals(InetAddress.getLocalHost().getHostName(),
			local.getAsDocument().getDocumentElement().getAttribute("name"));
	}

	@Test
	public void componentsAreFoundByName() {
		StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "components");
		// Reusing a name returns the existing component even though type and subtype differ.
		assertSame(comp, central.newComponent("Client", "HTTP", "components"));
		assertSame(comp, central.getComponent("components"));

		StatisticsComponentWeb web = central.webComponent("HTTP", "Struts", "componentsWeb");
		assertSame(web, central.webComponent("HTTP", "Struts", "componentsWeb"));
	}

	@Test
	public void unknownComponentIsCreated() throws Exception {
		// A name that was never registered yields a new component whose exported type and subtype
		// are both unknown.
		central.getComponent("componentsUnknown");

		Element exported = component(central, "componentsUnknown");
		assertEquals("unknown", exported.getAttribute("type"));
		assertEquals("unknown", exported.getAttribute("subtype"));
	}

	@Test
	public void resetStartsANewPeriod() throws Exception {
		StatisticsComponentWeb comp = central.webComponent("HTTP", "Struts", "reset");
		comp.increment("calls");
		comp.newCounter("peak").setValue(7);
		// The second newCounter call under the same name reaches the entry set to 7, so
		// disableReset lets it keep 7 through the reset.
		comp.newCounter("peak").disableReset();
		comp.newRange("sizes", 10, 2).addValue(5);
		comp.newString("version").setValue("1.0");
		comp.newMessage("timeout");
		comp.newMessage("timeout");
		comp.newSession(new MockHttpServletRequest("GET", "/reset.do"), new ActionForward("/reset.jsp"), "en");

		// The sleep puts before later than the period's first start, so the start check passes
		// only if reset stamps a new one.
		Thread.sleep(10);
		long before = System.currentTimeMillis();
		central.reset();
		// Reset clears the two earlier timeouts, so after this one the count reads 1.
		comp.newMessage("timeout");

		Element exported = component(central, "reset");
		assertEquals("0", child(exported, "Stat", "calls").getAttribute("value"));
		assertEquals("7", child(exported, "Stat", "peak").getAttribute("value"));
		assertEquals("1.0", child(exported, "Stat", "version").getTextContent());
		Element sizes = child(exported, "StatRange", "sizes");
		assertEquals("0", sizes.getAttribute("called"));
		assertEquals("0", ((Element)children(sizes, "Range").item(0)).getAttribute("count"));
		assertEquals("1", child(exported, "ErrorCount", "timeout").getAttribute("Count"));
		assertEquals(1, children(exported, "Session").getLength());
		assertTrue(millis((Element)exported.getParentNode(), "start") >= before);
	}

	@Test
	public void exportsTheServerAndItsComponents() throws Exception {
		central.newComponent("Supplier", "SOAP", "export").increment("calls");

		Element root = central.getAsDocument().getDocumentElement();
		assertEquals(StatisticsCentral.NAMESPACE, root.getNamespaceURI());
		assertEquals("Server", root.getLocalName());
		assertEquals("CentralTest", root.getAttribute("product"));
		assertTrue(millis(root, "start") <= millis(root, "end"));

		Element exported = child(root, "Component", "export");
		assertEquals("Supplier", exported.getAttribute("type"));
		assertEquals("SOAP", exported.getAttribute("subtype"));
		assertEquals("1", child(exported, "Stat", "calls").getAttribute("value"));
	}

	@Test
	public void resetWhileComponentsAreAdded() throws Exception {
		final StatisticsCentral busy = StatisticsCentral.getInstance("CentralTest-busy", "node1");
		Thread writer = new Thread() {
			public void run() {
				for(int i=0; i < 10000; i++)
					busy.getComponent("busy " + i);
			}
		};
		writer.start();
		// No assertion: the test passes if reset, called in a tight loop, throws nothing while the
		// writer adds 10000 components to the separate busy product.
		while(writer.isAlive())
			busy.reset();
	}
}
