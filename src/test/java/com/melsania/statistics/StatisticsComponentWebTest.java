/*
 * Tests the per-session records of a StatisticsComponentWeb, fed with Spring mock requests and
 * Struts forwards. A later request in the same session updates the existing record: do, jsp and
 * the last-used time change, while the language from the first request is kept. Records can be
 * removed by session id, and a null language is exported empty.
 */
package com.melsania.statistics;

import static com.melsania.statistics.Exported.child;
import static com.melsania.statistics.Exported.component;
import static org.junit.Assert.*;

import org.apache.struts.action.ActionForward;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Element;

public class StatisticsComponentWebTest {
	private StatisticsCentral central = StatisticsCentral.getInstance("WebTest", "node1");

	/**
	 * Binds the mock request to the given session, so several requests can share one session id.
	 */
	private static MockHttpServletRequest request(MockHttpSession session, String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setSession(session);
		return request;
	}

	/**
	 * Sessions are matched on their id attribute rather than on name.
	 */
	private Element session(String component, String id) throws Exception {
		return child(component(central, component), "Session", "id", id);
	}

	@Test
	public void sessionsAreKeptPerSessionId() throws Exception {
		StatisticsComponentWeb web = central.webComponent("HTTP", "Struts", "sessions");
		MockHttpSession session = new MockHttpSession();
		web.newSession(request(session, "/search.do"), new ActionForward("/search.jsp"), "en");
		web.newSession(request(new MockHttpSession(), "/home.do"), new ActionForward("/home.jsp"), "fr");

		Thread.sleep(10);
		// The sleep and access() move the session's last-accessed time, so the check below shows
		// newSession copies the current value.
		session.access();
		StatisticsSession updated = web.newSession(request(session, "/book.do"), new ActionForward("/book.jsp"), "de");
		assertEquals(2, web.getSessions().length);
		assertEquals(session.getLastAccessedTime(), updated.getLastUsed());

		Element exported = session("sessions", session.getId());
		assertEquals("/book.do", exported.getAttribute("do"));
		assertEquals("/book.jsp", exported.getAttribute("jsp"));
		// The language stays en from the first request even though this request passed de.
		assertEquals("en", exported.getAttribute("lang"));

		web.removeSession(session.getId());
		assertEquals(1, web.getSessions().length);
		assertNull(session("sessions", session.getId()));
	}

	@Test
	public void nullLanguageIsExportedEmpty() throws Exception {
		MockHttpSession session = new MockHttpSession();
		central.webComponent("HTTP", "Struts", "sessionLanguage")
			.newSession(request(session, "/home.do"), new ActionForward("/home.jsp"), null);

		// A session registered with a null language exports an empty lang value.
		assertEquals("", session("sessionLanguage", session.getId()).getAttribute("lang"));
	}
}
