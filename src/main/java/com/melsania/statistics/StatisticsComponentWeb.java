package com.melsania.statistics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This is specifically for the WEB components within the application.
 * The statistics for a web-based interface are slightly different from
 * the standard. We need to be able to capture the individual user-sessions.
 */
public class StatisticsComponentWeb extends StatisticsComponent {
	/**
	 * Keyed by servlet session id. Entries stay until removeSession is called; reset does not
	 * clear them.
	 */
	private Map sessions = Collections.synchronizedMap(new HashMap());

	public StatisticsComponentWeb(String type, String subtype, String name) {
		super(type, subtype, name);
	}

	/**
	 * This will create a new webComponent entry for individual session
	 * stores.
	 */
	public StatisticsSession newSession(HttpServletRequest request,
		ActionForward forward, String lang) {

		// getSession() creates a session if the request has none, so every call records one.
		HttpSession session = request.getSession();

		// We need to try and get the session.
		String sessionId = session.getId();
		StatisticsSession statSession = (StatisticsSession)sessions.get(sessionId);
		if(statSession == null) {
			synchronized(sessions) {
				statSession = (StatisticsSession)sessions.get(sessionId);
				if(statSession == null) {
					// Not there, so add it in.
					statSession = new StatisticsSession(request, forward, lang);
					sessions.put(sessionId, statSession);
					// A new session has already counted this page in its constructor, so it
					// returns without a second update.
					return statSession;
				}
			}
		}

		// It already exists. Update it.
		statSession.update(request, forward);
		return statSession;
	}

	/**
	 * Return the current set of sessions as an array.
	 */
	public StatisticsSession[] getSessions() {
		StatisticsSession[] newSessions;
		synchronized(sessions) {
			// Create the array.
			newSessions = new StatisticsSession[sessions.size()];
			newSessions = (StatisticsSession[]) sessions.values().toArray(newSessions);
		}

		return newSessions;
	}

	/**
	 * Remove a named session from this component.
	 */
	public void removeSession(String id) {
		sessions.remove(id);
	}

	/**
	 * Convert this component, including its sessions, to a DOM element.
	 */
	public Element toElement(Document doc) throws Exception {
		Element comp = super.toElement(doc);
		// Now add in the sessions.
		StatisticsSession[] sessions = getSessions();
		for(int i=0; i < sessions.length; i++) {
			if(sessions[i] != null) {
				Element session = sessions[i].toElement(doc);
				comp.appendChild(session);
			}
		}

		return comp;
	}
}
