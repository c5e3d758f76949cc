package com.melsania.statistics;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A statistics component represents a single component within the
 * application. This could be anything you care to aggregate statistics
 * against. perhaps a particular SOAP request handler, or an individual
 * supplier. The whole idea of this framework of statistics is that you
 * know exactly where in your application you are at.
 */
public class StatisticsComponent {
	private static Logger cat = Logger.getLogger(StatisticsComponent.class);
	private static boolean debug = cat.isDebugEnabled();

	private String type;
	private String subtype;
	private String name;
	/**
	 * Each kind of item has its own map, so a counter and a range may share a name.
	 */
	private Map entries = Collections.synchronizedMap(new HashMap());
	private Map	strings = Collections.synchronizedMap(new HashMap());
	private Map messages = Collections.synchronizedMap(new HashMap());
	private Map	ranges = Collections.synchronizedMap(new HashMap());
	/**
	 * Holds at most ERROR_QUEUE_SIZE recent messages, oldest first, each prefixed by its timestamp
	 * and '|'.
	 */
	private List messageQueue = Collections.synchronizedList(new LinkedList());

	public static int ERROR_QUEUE_SIZE = 10;

	// Basic Component definitions.
	// Implementation component.
	public static String CLIENT_COMPONENT = "Client";
	public static String INTERMEDIARY_COMPONENT = "Intermediary";
	public static String SUPPLIER_COMPONENT = "Supplier";
	public static String CONFIG_COMPONENT = "Config";
	public static String THREAD_COMPONENT = "Thread";
	public static String SPM_COMPONENT = "Manager";
	public static String SOAP_COMPONENT = "SOAP";
	// JavaBeans
	public static String JAVA_COMPONENT = "JAVA";
	public static String HTTP_COMPONENT = "HTTP";
	// System components.
	public static String SYSTEM_COMPONENT = "SYSTEM";

	public StatisticsComponent(String type, String subtype, String name) {
		this.type = type;
		this.subtype = subtype;
		this.name = name;
	}

	/**
	 * This will get the named stats entry if it already exists. If not then
	 * make synchronized call to add it to the set of entries.
	 */
	public StatisticsEntry newCounter(String name) {
		// Get an entry.
		StatisticsEntry entry = (StatisticsEntry)entries.get(name);
		if(entry == null) {
			// We need to synchronize.
			synchronized(entries) {
				// The name is checked again under the map lock so concurrent callers with a new
				// name share one entry. A name that already exists costs no extra lock.
				entry = 
					(StatisticsEntry)entries.get(name);
				if(entry == null) {
					// Create a new one.
					entry = new StatisticsEntry(name);
					entries.put(name, entry);
				}
			}
		}

		return entry;
	}

	/**
	 * This will create a string object that will not be cleared on
	 * a reset.
	 */
	public StatisticsString newString(String name) {
		// Get an entry.
		StatisticsString entry = (StatisticsString)strings.get(name);
		if(entry == null) {
			// We need to synchronize.
			synchronized(strings) {
				entry = 
					(StatisticsString)strings.get(name);
				if(entry == null) {
					// Create a new one.
					entry = new StatisticsString(name);
					strings.put(name, entry);
				}
			}
		}

		return entry;
	}

	/**
	 * Delete a string from the set of strings held in this statistics
	 * component.
	 */
	public void removeStatisticsString(String name) {
		strings.remove(name);
	}


	/**
	 * This will create a range object that will be cleared on
	 * a reset.
	 */
	public StatisticsRange newRange(String name, long rangeSize, int numSteps) {
		// Get an entry.
		StatisticsRange entry = (StatisticsRange)ranges.get(name);
		if(entry == null) {
			// We need to synchronize.
			synchronized(ranges) {
				entry = 
					(StatisticsRange)ranges.get(name);
				if(entry == null) {
					// Create a new one.
					entry = new StatisticsRange(name, rangeSize, numSteps);
					ranges.put(name, entry);
				}
			}
		}

		return entry;
	}

	/**
	 * This will create a min/max range object that will be cleared on
	 * a reset.
	 */
	public StatisticsMinMaxRange newMinMaxRange(String name, long rangeSize, int numSteps) {
		// Get an entry.
		StatisticsMinMaxRange entry = (StatisticsMinMaxRange)ranges.get(name);
		if(entry == null) {
			// We need to synchronize.
			synchronized(ranges) {
				// A name first created with newRange holds a plain StatisticsRange, so this cast
				// expects the name to have been created through this method.
				entry = 
					(StatisticsMinMaxRange)ranges.get(name);
				if(entry == null) {
					// Create a new one.
					entry = new StatisticsMinMaxRange(name, rangeSize, numSteps);
					ranges.put(name, entry);
				}
			}
		}

		return entry;
	}

	/**
	 * Add a new message for this component. A message will maintain a count of
	 * the number of occurrences of this message during the last reporting interval
	 * and it will retain the message itself for the last ERROR_QUEUE_SIZE occurrences.
	 */
	public void newMessage(String message) {
		// The read and the write of the count must be under one lock, or two concurrent calls
		// could both store the same incremented value.
		synchronized(messages) {
			Long count = (Long)messages.get(message);
			if(count == null)
				count = new Long(1);
			else
				count = new Long(count.longValue() + 1);
			messages.put(message, count);
		}

		Date date = new Date();
		// For example, message "timeout" is queued as the Date.toString() text, then '|', then
		// "timeout".
		String errorMessage = date.toString() + '|' + message;
		messageQueue.add(errorMessage);
		// Once the queue exceeds the limit the oldest entry is dropped; with size 10, the eleventh
		// message evicts the first.
		if(messageQueue.size() > ERROR_QUEUE_SIZE)
			messageQueue.remove(0);
	}

	/**
	 * This is simply a convenience method to increment a counter by name.
	 */
	public void increment(String name) {
		StatisticsEntry entry = newCounter(name);
		entry.increment();
	}

	/**
	 * This will reset a single entry.
	 */
	public void reset(String name) {
		// This goes through newCounter, so resetting an unknown name creates a zero counter.
		StatisticsEntry entry = newCounter(name);
		entry.reset();
	}
	
	/**
	 * This will reset all the entries.
	 */
	public void reset() {
		// Iterate through the entries.
		synchronized(entries) {
			Iterator objects = entries.values().iterator();
			while(objects.hasNext()) {
				StatisticsEntry entry = (StatisticsEntry)objects.next();
				entry.reset();
			}
		}

		synchronized(ranges) {
			Iterator objects = ranges.values().iterator();
			while(objects.hasNext()) {
				// Min/max ranges pass this cast because they extend StatisticsRange. An item whose
				// reset is disabled keeps its values.
				StatisticsRange range = (StatisticsRange)objects.next();
				range.reset();
			}
		}

		// Per-message counts are cleared but the queue of recent messages is kept.
		messages.clear();
	}

	/**
	 * Return the entries as an array.
	 */
	public StatisticsEntry[] getEntries() {
		StatisticsEntry[] newEntries;
		synchronized(entries) {
			// Create the array.
			newEntries = new StatisticsEntry[entries.size()];
			newEntries = (StatisticsEntry[])entries.values().toArray(newEntries);
		}

		return newEntries;
	}

	/**
	 * Return the strings as an array.
	 */
	public StatisticsString[] getStrings() {
		StatisticsString[] newStrings;
		synchronized(strings) {
			// Create the array.
			newStrings = new StatisticsString[strings.size()];
			newStrings = (StatisticsString[])
				strings.values().toArray(newStrings);
		}

		return newStrings;
	}

	/**
	 * Return the ranges as an array.
	 */
	public StatisticsRange[] getRanges() {
		StatisticsRange[] newRanges;
		synchronized(ranges) {
			// Create the array.
			newRanges = new StatisticsRange[ranges.size()];
			newRanges = (StatisticsRange[])
				ranges.values().toArray(newRanges);
		}

		return newRanges;
	}


	/**
	 * Convert this component and all its statistics to a DOM element.
	 */
	public Element toElement(Document doc) throws Exception {
		Element comp = doc.createElementNS(StatisticsCentral.NAMESPACE, "Component");
		comp.setAttribute("name", name);
		comp.setAttribute("type", type);
		comp.setAttribute("subtype", subtype);

		// Now add all the entries.
		StatisticsEntry[] entries = getEntries();
		for(int i=0; i < entries.length; i++) {
			if(entries[i] != null) {
				Element entry = entries[i].toElement(doc);
				comp.appendChild(entry);
			}
		}

		// Now add any strings.
		StatisticsString[] strings = getStrings();
		for(int i=0; i < strings.length; i++) {
			if(strings[i] != null) {
				Element entry = strings[i].toElement(doc);
				comp.appendChild(entry);
			}
		}

		// Now, add any ranges.
		StatisticsRange[] ranges = getRanges();
		for(int i=0; i < ranges.length; i++) {
			if(ranges[i] != null) {
				Element range = ranges[i].toElement(doc);
				comp.appendChild(range);
			}
		}

		// Now add any errors.
		// Iterate through the errors.
		Iterator errors;
		// The keys of a synchronized map can only be iterated while holding the map's lock.
		synchronized(messages) {
			errors = messages.keySet().iterator();
			while(errors.hasNext()) {
				String errorName = (String)errors.next();

				Element error = doc.createElementNS(StatisticsCentral.NAMESPACE, "ErrorCount");
				error.setAttribute("name", errorName);
				error.setAttribute("Count", ((Long)messages.get(errorName)).toString());
				comp.appendChild(error);
			}
		}

		// Now add in the error messages.
		synchronized(messageQueue) {
			errors = messageQueue.iterator();
			while(errors.hasNext()) {
				Element error = doc.createElementNS(StatisticsCentral.NAMESPACE, "Error");
				Text errorMessage = doc.createTextNode((String)errors.next());
				error.appendChild(errorMessage);
				comp.appendChild(error);
			}
		}

		return comp;
	}
}
