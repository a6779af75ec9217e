/*
 * Tick history manager that can connect with its own host and credentials. connect reads three
 * system properties and, when all are non-empty, builds new settings from them, copying the port,
 * proxy, flags and local address from the caller's settings. Otherwise it uses the caller's
 * settings unchanged. Either way the base class connects using this class's thread name and server
 * value.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.exception.ResourceManagerException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbcInternationalTickHistoryManager extends DbcTickHistoryManager {

	private static final Log log = LogFactory
			.getLog(DbcInternationalTickHistoryManager.class);
	private static String THREAD_NAME = "DbcInternationalTickHistoryManagerThread";
	private static int SERVER_TO_CONNECT = 32;

	private static String SYSTEM_INTL_HOST = "system.international.tick.hostname";
	private static String SYSTEM_INTL_USR = "system.international.tick.username";
	private static String SYSTEM_INTL_PWD = "system.international.tick.password";

	/**
	 * The listener and request maps go to the base constructor; the event id and connection holder
	 * are assigned into inherited fields.
	 */
	DbcInternationalTickHistoryManager(
			Map<Long, HistoricalTickListener> tickListenerList,
			Map<Long, HistoricalTickRequest> tickRequestList,
			MultiTickHistoryConnections multiConnections) {
		super(tickListenerList, tickRequestList);
		myEventId = "DbcInternationalTickHistoryManager";
		this.multiConnections = multiConnections;
	}

	@Override
	public void connect(ConnectionSettings connectionSettings,
			ConnectionListener connectionListener) throws ResourceManagerException {
		String systemIntlHost = System.getProperty(SYSTEM_INTL_HOST);
		String systemIntlUser = System.getProperty(SYSTEM_INTL_USR);
		String systemIntlPwd = System.getProperty(SYSTEM_INTL_PWD);

		ConnectionSettings intlConnectionSetting = null;
		// All three properties must be present and non-empty; if any one is missing, the others
		// are discarded and the caller's settings are used in full.
		if (systemIntlHost != null && systemIntlUser != null
				&& systemIntlPwd != null && systemIntlHost.length() > 0
				&& systemIntlUser.length() > 0 && systemIntlPwd.length() > 0) {

			intlConnectionSetting = new ConnectionSettings(systemIntlHost,
					connectionSettings.getPort(), systemIntlUser,
					systemIntlPwd);

			intlConnectionSetting.setProxyInfo(
					connectionSettings.getProxyHost(),
					connectionSettings.getProxyPort(),
					connectionSettings.getProxyUsername(),
					connectionSettings.getProxyPassword());
			intlConnectionSetting.setFlags(connectionSettings.getFlags());
			intlConnectionSetting.setUsersLocalInfo(connectionSettings
					.getLocalAddress());
		}

		if (intlConnectionSetting == null) {
			intlConnectionSetting = connectionSettings;
		}

		super.connect(myEventId, THREAD_NAME, SERVER_TO_CONNECT,
				intlConnectionSetting, connectionListener);
	}
}
