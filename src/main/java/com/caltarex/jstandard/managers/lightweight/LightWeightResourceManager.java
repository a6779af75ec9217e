package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.ResourceConfig;
import com.caltarex.jstandard.beans.ResourceStatus;
import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.ConnectionListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AbstractResourceManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an abstract light weight resource manager - extend this class for all
 * respective managers
 * 
 */
abstract class LightWeightResourceManager extends AbstractResourceManager {

	private static final Log log = LogFactory
			.getLog(LightWeightResourceManager.class);

	private String resourceLocation;
	private Proxy proxyInfo = Proxy.NO_PROXY;
	private ResourceStatus resourceStatus = new ResourceStatus();

	protected static int CONNECTION_TIMEOUT;
	protected static int POOLDISCONNECT_TIMEOUT;
	protected static int READ_TIMEOUT;
	protected static int THREAD_POOL_SIZE;
	protected static int MAXIMUM_THREAD_POOL_SIZE;

	private static ThreadPoolExecutor executorService;

	static {
		ResourceConfig config = ResourceConfig.getInstance();
		config.addConfigurationListener(new LightWeightResourceConfigListener());

		CONNECTION_TIMEOUT = config.getInt(
				LightWeightConfig.CONNECTION_TIMEOUT.toString(), 3000);

		READ_TIMEOUT = config.getInt(LightWeightConfig.READ_TIMEOUT.toString(),
				10000);

		THREAD_POOL_SIZE = config.getInt(
				LightWeightConfig.CORE_POOL_SIZE.toString(), 10);

		MAXIMUM_THREAD_POOL_SIZE = config.getInt(
				LightWeightConfig.MAXIMUM_POOL_SIZE.toString(),
				THREAD_POOL_SIZE);
		
		if (MAXIMUM_THREAD_POOL_SIZE < THREAD_POOL_SIZE) MAXIMUM_THREAD_POOL_SIZE = THREAD_POOL_SIZE;
		
		if (executorService == null)
			executorService = createNewThreadPool();

		if (log.isDebugEnabled())
			log
					.debug("LightWeightManager Settings: {connectionTimeout: "
							+ CONNECTION_TIMEOUT + ", readTimeout: "
							+ READ_TIMEOUT + ", poolSize: " + THREAD_POOL_SIZE
							+ ";}");
	}

	/**
	 * Utility method which should be called when a background task is to
	 * execute. The task is handed to the shared thread pool, which is created
	 * anew if needed.
	 * 
	 * @param runnable
	 */
	protected void executeRequest(Runnable runnable) {
		// Let's create a new thread pool if it was
		// shutdown or just wasn't created at the very beginning..
		synchronized (LightWeightResourceManager.class) {
			if (executorService == null || executorService.isShutdown())
				executorService = createNewThreadPool();

			executorService.execute(runnable);
		}
	}

	/**
	 * This method will create and initialize the thread pool executor based on
	 * the configured pool sizes.
	 * 
	 * @return
	 */
	private static ThreadPoolExecutor createNewThreadPool() {
		return new ThreadPoolExecutor(THREAD_POOL_SIZE, MAXIMUM_THREAD_POOL_SIZE, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}

	/**
	 * This utility method can be called by the property listener.
	 */
	protected static void reAdjustThreadPool() {
		ThreadPoolExecutor tpe = LightWeightResourceManager.executorService;
		if (tpe != null) {
			// Turns out that the core pool size can not be greater than
			// maximum pool size.
			tpe.setMaximumPoolSize(Math.max(MAXIMUM_THREAD_POOL_SIZE, tpe.getCorePoolSize()));
			tpe.setCorePoolSize(THREAD_POOL_SIZE);
			tpe.setMaximumPoolSize(MAXIMUM_THREAD_POOL_SIZE);
		}
	}

	protected static enum SERVICE {
		QUOTE("quote"), ECHO("echo"), AUTH("auth");

		private String location;

		SERVICE(String name) {
			location = name;
		}

		public String getLocation() {
			return location;
		}
	}

	protected LightWeightResourceManager() {
	}

	/**
	 * @throws ResourceManagerException
	 * @See AbstractResourceManager
	 * 
	 */
	public void connect(ConnectionSettings connectionSettings,
			ConnectionListener connectionListener)
			throws ResourceManagerException {
		if ((connectionSettings == null) || (connectionListener == null)) {
			throw new ResourceManagerException(
					"Without connection settings (null) or listener (null) the connection cannot be initialized.");
		}

		setConnectionSettings(connectionSettings);
		setConnectionListener(connectionListener);

		// Now that we have connection settings, we can actually create locations
		// and proxy if necessary. Also, to check that user specified
		// credentials actually work, let's issue a single echo call.
		setResourceLocation(LightWeightUtil.createResourceLocation(
				connectionSettings, getService(), resourceLocationSettings()));
		setProxyInfo(createProxyInfo(connectionSettings));

		try {
			// The echo call checks the credentials as well as the connection.
			String urlString = LightWeightUtil.createResourceLocation(
					connectionSettings, SERVICE.ECHO,
					resourceLocationSettings());
			URL test = new URL(urlString);

			// Issue a content request.. If we are successful the content will
			// be returned otherwise a IO exception will be raised. The
			// contents themselves are not needed.
			URLConnection conn = test.openConnection(getProxyInfo());
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.getInputStream().close();

			LightWeightConnectionEvent le = new LightWeightConnectionEvent(
					this, StatusEnum.TYPE.SUCCESS, LightWeightCodes.LWAPI.SUCCESS);
			connectionListener.onConnected(le);

			if (log.isDebugEnabled()) {
				log
						.debug("Connected event sent at the end of connect method.");
			}
		} catch (IOException e) {
			if (log.isErrorEnabled()) {
				log
						.error(
								"There was an error while establishing a connection to the provided host.",
								e);
			}

			LightWeightConnectionEvent le = new LightWeightConnectionEvent(
					this, StatusEnum.TYPE.ERROR, LightWeightCodes.LWAPI_ERROR.CONNECTION);
			connectionListener.onError(le);
		}
	}

	public abstract SERVICE getService();

	public abstract String resourceLocationSettings();

	private Proxy createProxyInfo(ConnectionSettings connectionSettings) {
		Proxy proxy = Proxy.NO_PROXY;

		if (StringUtils.isNotEmpty(connectionSettings.getProxyHost())
				&& (connectionSettings.getProxyPort() > 0)) {
			SocketAddress addr = new InetSocketAddress(connectionSettings
					.getProxyHost(), connectionSettings.getProxyPort());
			proxy = new Proxy(Proxy.Type.HTTP, addr);
		}

		return proxy;
	}

	/**
	 * Disconnects the agent/manager.
	 * 
	 * @throws ResourceManagerException
	 */
	public void disconnect() throws ResourceManagerException {
		ConnectionEvent ce = new LightWeightConnectionEvent(this, StatusEnum.TYPE.SUCCESS,
				LightWeightCodes.LWAPI.SUCCESS);

		// Send the disconnect as a successful event.
		getConnectionListener().onDisconnected(ce);
	}

	public ResourceStatus getStatus() {
		resourceStatus.setConnectionState("N/A");
		resourceStatus.setPasswordState("N/A");
		resourceStatus.setReceptionState("N/A");
		resourceStatus.setConnectionTime(null);

		return resourceStatus;
	}

	protected void setResourceLocation(String resourceLocation) {
		this.resourceLocation = resourceLocation;
	}

	protected String getResourceLocation() {
		return resourceLocation;
	}

	protected void setProxyInfo(Proxy proxyInfo) {
		this.proxyInfo = proxyInfo;
	}

	protected Proxy getProxyInfo() {
		return proxyInfo;
	}

	@Override
	protected void finalize() throws Throwable {
		// MUST shutdown thread pool to free resources
		executorService.shutdown();

		super.finalize();
	}
}
