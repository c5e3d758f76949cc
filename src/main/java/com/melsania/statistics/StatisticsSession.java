package com.melsania.statistics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is specifically for the web interface statistics. The aim
 * is to keep up-to-date the set of active sessions. I want to see
 * the last visit, and the current page and screen in there.
 */
public class StatisticsSession extends StatisticsItem {
	// The last language used..
	private String language;

	// The number of pages called.
	private long pages;

	// The last JSP called.
	private String _jsp;

	// The last do tag used.
	private String _do;

	// The log-in time.
	private long created;

	// The last call using the session id.
	private long used;

	public StatisticsSession(HttpServletRequest request, ActionForward forward, String language) {
		// The item name is the servlet session id, the same key StatisticsComponentWeb uses.
		super(request.getSession().getId());

		HttpSession session = request.getSession();

		// Set the created time.
		this.created = session.getCreationTime();
		this.language = language;
		// The constructor counts the first page, so pages starts at 1.
		update(request, forward);
	}

	/**
	 * This is used whenever the session is accessed via the stats
	 * mechanism.
	 */
	public synchronized void update(HttpServletRequest request, ActionForward forward) {
		// The last-used time comes from the container's last access time, not from the clock at
		// this call.
		HttpSession session = request.getSession();

		// Set the last access.
		this.used = session.getLastAccessedTime();

		// Increment the count of pages.
		this.pages++;

		// Remember the request URI and the forward path.
		this._do = request.getRequestURI();
		this._jsp = forward.getPath();
	}

	/**
	 * Sessions are not reset.
	 */
	public void _reset() {
	}


	public long getLastUsed() {
		return used;
	}

	public String getStrutsAction() {
		return _do;
	}

	public String getLanguage() {
		return language;
	}
	
	public Element toElement(Document doc) {	
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe. Times
		// are in the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		format.setCalendar(Calendar.getInstance());

		Element element = doc.createElementNS(StatisticsCentral.NAMESPACE, "Session");
		// The id.
		element.setAttribute("id", getName());

		// How long session has been around.
		element.setAttribute("created", format.format(new Date(created)));

		// The last time it was used.
		element.setAttribute("used", format.format(new Date(used)));

		// The language
		element.setAttribute("lang", language != null ? language : "");

		// The current page.
		element.setAttribute("jsp", _jsp);
		element.setAttribute("do", _do);

		return element;
	}
}
