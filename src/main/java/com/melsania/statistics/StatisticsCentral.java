package com.melsania.statistics;

import com.melsania.utils.DOMUtilities;
import com.melsania.utils.DateUtilities;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is the base class for the top-level of statistics. If you
 * are trying to add statistics to an individual JAVA class, then this
 * is where you start. We make the singleton instance synchronized
 * so the startup is always going to run in a single thread.
 */
public class StatisticsCentral {
	/**
	 * The debug flag is read once, when the class loads.
	 */
	private static Logger cat = Logger.getLogger(StatisticsCentral.class);
	private static boolean debug = cat.isDebugEnabled();

	public static final String NAMESPACE = "http://www.openjawtech.com/statistics";

	/**
	 * Keyed by product only, so each product gets one instance; the name passed to getInstance is
	 * used only by the call that creates it.
	 */
	private static Map singleton = Collections.synchronizedMap(new HashMap());
	private Map components = Collections.synchronizedMap(new HashMap());

	private String product;
	private String name;
	private Date startTime;

	private StatisticsCentral(String product) {
		this.product = product;

		// Determine my IP address.
		try {
			InetAddress ip = InetAddress.getLocalHost();
			this.name = ip.getHostName();
		} catch(Throwable e) {
			// If the host name cannot be resolved, the server is reported as "unknown" and
			// construction still succeeds.
			cat.error("Unable to determine IP-address: "+e.getMessage(), e);
			this.name = "unknown";
		}

		this.startTime = new Date();
		cat.info(product+" ["+name+" ] statistics created.");
	}

	private StatisticsCentral(String product, String name){
		this.product = product;
		this.name = name;

		this.startTime = new Date();
		cat.info(product+" ["+name+" ] statistics created.");
	}

	/**
	 * This is a sychronized singleton method, which will give
	 * the correct instance of stats central back for a given product.
	 */
	public static StatisticsCentral getInstance(String product, String name) {
		StatisticsCentral stats = (StatisticsCentral)singleton.get(product);
		if(stats != null)
			return stats;

		// We need to create a new one.
		synchronized(singleton) {
			// The second lookup under the lock stops two threads from each creating and storing an
			// instance for the same product. The first lookup takes no lock.
			stats = (StatisticsCentral)singleton.get(product);
			if(stats != null)
				return stats;
			
			// A later call with the same product but a different name gets this instance and keeps
			// this name.
			stats = new StatisticsCentral(product, name);
			singleton.put(product, stats);

			return stats;
		}
	}

	/**
	 * This is a sychronized singleton method, which will give
	 * the correct instance of stats central back for a given product.
	 */
	public static StatisticsCentral getInstance(String product) {
		StatisticsCentral stats = (StatisticsCentral)singleton.get(product);
		if(stats != null)
			return stats;

		// We need to create a new one.
		synchronized(singleton) {
			stats = (StatisticsCentral)singleton.get(product);
			if(stats != null)
				return stats;
			
			stats = new StatisticsCentral(product);
			singleton.put(product, stats);

			return stats;
		}
	}

	/**
	 * Reset all components and restart the statistics period.
	 */
	public synchronized void reset() {
		cat.info(product+" ["+name+" ] statistics reinitialised.");

		// Iterate through the stats.
		synchronized(components) {
			// A synchronized map's views must be iterated while holding the map's lock. Holding it
			// also stops components being added during the reset.
			Iterator objects = components.values().iterator();
			while(objects.hasNext()) {
				StatisticsComponent comp = (StatisticsComponent)objects.next();
				comp.reset();
			}
		}

		// The new start time opens the next period, so the exported "start" attribute shows the
		// last reset.
		this.startTime = new Date();
	}

	/**
	 * Return a new component for the given name. If componnent exists then
	 * return the existing component.
	 */
	public StatisticsComponentWeb webComponent(String type, String subtype, String name) {
		// newComponent and getComponent use the same map, so if this name already exists the cast
		// expects it to have been created here.
		StatisticsComponentWeb comp = (StatisticsComponentWeb)components.get(name);
		if(comp != null)
			// Already there.
			return comp;

		synchronized(components) {
			comp = (StatisticsComponentWeb)components.get(name);
			if(comp != null)
				// Already there.
				return comp;

			// We have to add one in.
			comp = new StatisticsComponentWeb(type, subtype, name);
			components.put(name, comp);
			return comp;
		}
	}

	
	/**
	 * Return a new component for the given name. If componnent exists then
	 * return the existing component.
	 */
	public StatisticsComponent newComponent(String type, String subtype, String name) {
		StatisticsComponent comp = (StatisticsComponent)components.get(name);
		if(comp != null)
			// Already there.
			return comp;

		synchronized(components) {
			comp = (StatisticsComponent)components.get(name);
			if(comp != null)
				// Already there.
				return comp;

			// We have to add one in.
			comp = new StatisticsComponent(type, subtype, name);
			components.put(name, comp);
			return comp;
		}
	}

	/**
	 * Get a named component.
	 */
	public StatisticsComponent getComponent(String name) {
		StatisticsComponent comp = (StatisticsComponent)components.get(name);
		if(comp != null)
			// Already there.
			return comp;

		synchronized(components) {
			comp = (StatisticsComponent)components.get(name);
			if(comp != null)
				// Already there.
				return comp;

			// We have to add one in.
			comp = new StatisticsComponent("unknown", "unknown", name);
			components.put(name, comp);
			return comp;
		}
	}

	/**
	 * Return this whole system as a suitable DOM element.
	 */
	public Document getAsDocument()	throws Exception {
		Document doc = DOMUtilities.newDocument();
		// Create the root element.
		Element root = doc.createElementNS(NAMESPACE, "Server");
		root.setAttribute("name", name);
		root.setAttribute("product", product);
		root.setAttribute("start", DateUtilities.serializeDateTime(startTime));
		root.setAttribute("end", DateUtilities.serializeDateTime(new Date()));

		doc.appendChild(root);

		// Now for each of the statistics components.
		StatisticsComponent[] comps;
		synchronized(components) {
			// Create the array.
			int numComp = components.size();
			comps = new StatisticsComponent[numComp];
			Iterator iter = components.values().iterator();
			for(int i=0; i < numComp && iter.hasNext(); i++) {
				comps[i] = (StatisticsComponent)iter.next();
			}
		}

		// Now iterate over the components and get them all.
		for(int i=0; i < comps.length; i++) {
			if(comps[i] != null) {
				Element element = comps[i].toElement(doc);
				root.appendChild(element);
			}
		}

		return doc;
	}
}
