/*
 * Tests the statistics a StatisticsComponent holds (counters, strings, bucketed ranges, min/max
 * ranges and error messages) by updating them and then reading the XML that
 * StatisticsCentral.getAsDocument produces. The expected values show how each kind is derived,
 * such as which bucket a value lands in and how the average is truncated. Two tests drive updates
 * from several threads. One checks only that exporting and resetting throw nothing. The other
 * checks that no update is lost.
 */
package com.melsania.statistics;

import static com.melsania.statistics.Exported.child;
import static com.melsania.statistics.Exported.children;
import static com.melsania.statistics.Exported.component;
import static org.junit.Assert.*;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StatisticsComponentTest {
	private StatisticsCentral central = StatisticsCentral.getInstance("ComponentTest", "node1");

	/**
	 * Finds the StatRange element with this name inside the named component of a fresh export.
	 */
	private Element range(String component, String name) throws Exception {
		return child(component(central, component), "StatRange", name);
	}

	/**
	 * The bucket counts of an exported range, comma separated.
	 */
	private static String counts(Element range) {
		// Range children come back in document order, so the string lists the buckets from lowest
		// to highest.
		NodeList buckets = children(range, "Range");
		StringBuffer counts = new StringBuffer();
		for(int i=0; i < buckets.getLength(); i++)
			counts.append(i == 0 ? "" : ",").append(((Element)buckets.item(i)).getAttribute("count"));
		return counts.toString();
	}

	@Test
	public void countersCount() throws Exception {
		StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "counters");
		comp.increment("hits");
		StatisticsEntry hits = comp.newCounter("hits");
		hits.increment();
		// comp.increment("hits") and newCounter("hits") reach the same counter: 1 from the
		// component, 2 after increment, 3 here; then 8, 10, 9 after decrement, and 8.
		assertEquals(3, hits.incrementAndReturn());
		assertEquals(8, hits.add(5));
		assertEquals(10, hits.addAndReturn(2));
		hits.decrement();
		assertEquals(8, hits.decrementAndReturn());

		StatisticsEntry peak = comp.newCounter("peak");
		assertEquals(20, peak.setValueAndReturn(20));
		// setMaxValue keeps the larger value: 20 stays 20 against hits at 8, but after setValue(5)
		// it becomes 8.
		peak.setMaxValue(hits);
		assertEquals(20, peak.getValue());
		peak.setValue(5);
		peak.setMaxValue(hits);

		// Resetting one named counter sets only hits to 0 and leaves peak at 8.
		comp.reset("hits");
		Element exported = component(central, "counters");
		assertEquals("0", child(exported, "Stat", "hits").getAttribute("value"));
		assertEquals("8", child(exported, "Stat", "peak").getAttribute("value"));
	}

	@Test
	public void stringsHoldText() throws Exception {
		StatisticsComponent comp = central.newComponent("Config", "JAVA", "strings");
		StatisticsString path = comp.newString("path");
		path.setValue("/usr");
		assertEquals("/usr/lib", path.appendValue("/lib"));
		comp.newString("removed").setValue("gone");
		// A removed string no longer appears in the export, so child returns null.
		comp.removeStatisticsString("removed");

		Element exported = component(central, "strings");
		assertEquals("/usr/lib", child(exported, "Stat", "path").getTextContent());
		assertNull(child(exported, "Stat", "removed"));
	}

	@Test
	public void rangesCountPerBucket() throws Exception {
		StatisticsRange sizes = central.newComponent("Supplier", "SOAP", "ranges").newRange("sizes", 10, 3);
		sizes.addValue(5);
		sizes.addValue(15);
		sizes.addValue(17);

		Element exported = range("ranges", "sizes");
		assertEquals("3", exported.getAttribute("called"));
		// With width 10 and 3 buckets, 5 falls in [0,10) and 15 and 17 in [10,20), giving 1,2,0.
		assertEquals("1,2,0", counts(exported));
		NodeList buckets = children(exported, "Range");
		assertEquals("10", ((Element)buckets.item(1)).getAttribute("lower"));
		assertEquals("20", ((Element)buckets.item(1)).getAttribute("upper"));
		// The last bucket is open-ended, so it has a lower bound but no upper attribute.
		assertFalse(((Element)buckets.item(2)).hasAttribute("upper"));
	}

	@Test
	public void rangeBoundsAndNegativeValues() throws Exception {
		StatisticsRange sizes = central.newComponent("Supplier", "SOAP", "rangeBounds").newRange("sizes", 10, 3);
		sizes.addValue(10);
		sizes.addValue(1000);
		sizes.addValue(-1);

		Element exported = range("rangeBounds", "sizes");
		assertEquals("3", exported.getAttribute("called"));
		// 10 lands in the second bucket because lower bounds are inclusive, 1000 overflows into
		// the last bucket, and -1 raises called to 3 without entering any bucket, giving 0,1,1.
		assertEquals("0,1,1", counts(exported));
	}

	@Test
	public void minMaxRangesKeepMinMaxAndAverage() throws Exception {
		StatisticsMinMaxRange times = central.newComponent("Supplier", "SOAP", "minMax").newMinMaxRange("times", 1, 3);
		times.addValue(1500);
		times.addValue(3700);
		times.addValue(400);

		Element exported = range("minMax", "times");
		assertEquals("400", exported.getAttribute("min"));
		assertEquals("3700", exported.getAttribute("max"));
		// The average is truncated: (1500 + 3700 + 400) / 3 = 1866.67 is exported as 1866.
		assertEquals("1866", exported.getAttribute("avg"));
		assertEquals("1,1,1", counts(exported));
	}

	@Test
	public void emptyMinMaxRangeHasNoMinMaxOrAverage() throws Exception {
		central.newComponent("Supplier", "SOAP", "minMaxEmpty").newMinMaxRange("times", 1, 3);

		Element exported = range("minMaxEmpty", "times");
		// With no values added, called is 0 and min, max and avg are left out instead of being
		// exported as zero.
		assertEquals("0", exported.getAttribute("called"));
		assertFalse(exported.hasAttribute("min"));
		assertFalse(exported.hasAttribute("max"));
		assertFalse(exported.hasAttribute("avg"));
	}

	@Test
	public void messagesAreCountedAndKept() throws Exception {
		StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "messages");
		comp.newMessage("timeout");
		comp.newMessage("refused");
		comp.newMessage("timeout");

		Element exported = component(central, "messages");
		assertEquals("2", child(exported, "ErrorCount", "timeout").getAttribute("Count"));
		assertEquals("1", child(exported, "ErrorCount", "refused").getAttribute("Count"));
		NodeList errors = children(exported, "Error");
		assertEquals(3, errors.getLength());
		// Errors are exported in arrival order as text with a non-empty first field before the bar
		// and the message after it, so the second one is refused.
		String[] error = errors.item(1).getTextContent().split("\\|");
		assertTrue(error[0].length() > 0);
		assertEquals("refused", error[1]);
	}

	@Test
	public void onlyTheLastMessagesAreKept() throws Exception {
		StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "messageQueue");
		for(int i=0; i < StatisticsComponent.ERROR_QUEUE_SIZE + 2; i++)
			comp.newMessage("error " + i);

		NodeList errors = children(component(central, "messageQueue"), "Error");
		assertEquals(StatisticsComponent.ERROR_QUEUE_SIZE, errors.getLength());
		// With ERROR_QUEUE_SIZE + 2 messages the oldest two are dropped, so the first kept is
		// error 2 and the last is error ERROR_QUEUE_SIZE + 1.
		assertTrue(errors.item(0).getTextContent().endsWith("|error 2"));
		assertTrue(errors.item(errors.getLength() - 1).getTextContent()
			.endsWith("|error " + (StatisticsComponent.ERROR_QUEUE_SIZE + 1)));
	}

	@Test
	public void exportWhileMessagesArrive() throws Exception {
		final StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "busy");
		Thread writer = new Thread() {
			public void run() {
				for(int i=0; i < 100000; i++)
					comp.newMessage("error " + i);
			}
		};
		int queueSize = StatisticsComponent.ERROR_QUEUE_SIZE;
		// ERROR_QUEUE_SIZE is a mutable static shared by every component, so it is restored in
		// finally to keep other tests from seeing 1000.
		StatisticsComponent.ERROR_QUEUE_SIZE = 1000;
		try {
			writer.start();
			while(writer.isAlive()) {
				central.getAsDocument();
				// No assertion: the test passes if exporting and resetting throw nothing while the
				// writer adds 100000 messages.
				comp.reset();
			}
		} finally {
			StatisticsComponent.ERROR_QUEUE_SIZE = queueSize;
		}
	}

	@Test
	public void concurrentUpdatesAreNotLost() throws Exception {
		StatisticsComponent comp = central.newComponent("Supplier", "SOAP", "concurrent");
		final StatisticsEntry hits = comp.newCounter("hits");
		final StatisticsRange sizes = comp.newRange("sizes", 10, 1);
		final StatisticsMinMaxRange times = comp.newMinMaxRange("times", 1, 1);
		Thread[] threads = new Thread[2];
		for(int t=0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					for(int i=1; i <= 1000000; i++)
						times.addValue(i);
					for(int i=1; i <= 1000000; i++) {
						hits.add(2);
						// Each iteration adds 2 and removes 1, a net 1, so two threads of a
						// million iterations must leave exactly 2000000.
						hits.decrement();
						sizes.addValue(1);
					}
				}
			};
			threads[t].start();
		}
		for(int t=0; t < threads.length; t++)
			threads[t].join();

		assertEquals(2000000, hits.getValue());
		assertEquals("2000000", counts(range("concurrent", "sizes")));
		Element exported = range("concurrent", "times");
		assertEquals("2000000", exported.getAttribute("called"));
		// Both threads add 1 to 1000000, a sum of 1000001000000 over 2000000 calls, or 500000.5,
		// exported truncated as 500000.
		assertEquals("500000", exported.getAttribute("avg"));
		assertEquals("1000000", exported.getAttribute("max"));
	}
}
