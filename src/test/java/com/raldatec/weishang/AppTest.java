package com.raldatec.weishang;

import android.app.Application;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

/**
 * What each test class of the app starts from: the API stand-in from its seed (once a class, so that
 * a class that changes its state leaves none of it to the next), and for each test a new host and
 * the globals of a new process.
 */
public abstract class AppTest {

	protected Application m_app;
	protected AppHost m_host;

	@BeforeClass
	public static void server() {
		AppHost.restartServer();
	}

	@Before
	public void newProcess() {
		m_app = RuntimeEnvironment.getApplication();
		m_host = new AppHost();
		StartTest.reset();
	}

	protected String string(int id) {
		return m_app.getString(id);
	}

	/** The text of the shown view with this id name. */
	protected String text(String idName) {
		return ((TextView) m_host.view(idName)).getText().toString();
	}
}
