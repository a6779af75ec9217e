/*
 * Fetches authentication tokens over HTTP and reports them to an AuthTokenListener. request builds
 * the URL from getResourceLocation, gives a Runnable to executeRequest and then sends onRequested.
 * The Runnable opens the connection through the configured proxy with the shared timeouts and
 * passes the body to a SAX handler. The handler collects the text of each authtoken element. If no
 * error element or parse failure was seen, it delivers them all in one AuthTokenEvent at document
 * end. Every event for a request carries that request's turnaround value.
 */
package com.caltarex.jstandard.managers.lightweight;

import com.caltarex.jstandard.beans.authentication.AuthenticationRequest;
import com.caltarex.jstandard.event.AuthTokenEvent;
import com.caltarex.jstandard.event.AuthTokenListener;
import com.caltarex.jstandard.event.StatusEnum;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.AuthenticationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Requests authentication tokens from the <b>Authentication API</b> and
 * parses the XML response.
 */
class LightWeightAuthenticationManager extends LightWeightResourceManager
		implements AuthenticationManager {

	private static final Log log = LogFactory.getLog(LightWeightAuthenticationManager.class);
	private static final String EVENT_SOURCE = LightWeightAuthenticationManager.class.getSimpleName();

	/**
	 * A malformed URL is reported as CONNECTION and any other failure, including one from
	 * executeRequest, as UNKNOWN. onRequested is sent only when both steps succeed.
	 */
	@Override
	public void request(final AuthTokenListener authTokenListener,
			final AuthenticationRequest authenticationRequest) {
		try {
			final URL resourceLocation = new URL(getResourceLocation());

			executeRequest(processData(resourceLocation, authTokenListener,
					authenticationRequest.getTurnAround()));

			authTokenListener
					.onRequested(new LightWeightStatusEvent(
							EVENT_SOURCE,
							StatusEnum.TYPE.SUCCESS, authenticationRequest.getTurnAround(),
							LightWeightCodes.LWAPI.SUCCESS));
		} catch (MalformedURLException e) {
			authTokenListener
					.onError(new LightWeightStatusEvent(
							EVENT_SOURCE,
							StatusEnum.TYPE.ERROR, authenticationRequest.getTurnAround(),
							LightWeightCodes.LWAPI_ERROR.CONNECTION));

			if (log.isErrorEnabled()) {
				log.error(
						"Malformed URL for request with turnaround value:"
								+ authenticationRequest.getTurnAround(), e);
			}
		} catch (Exception e) {
			authTokenListener
					.onError(new LightWeightStatusEvent(
							EVENT_SOURCE,
							StatusEnum.TYPE.ERROR, authenticationRequest.getTurnAround(),
							LightWeightCodes.LWAPI_ERROR.UNKNOWN));

			if (log.isErrorEnabled()) {
				log.error(
						"Could not make a request with turnaround value:"
								+ authenticationRequest.getTurnAround(), e);
			}
		}
	}

	/**
	 * Only builds the task; the connection is opened later, when executeRequest's executor runs
	 * it.
	 */
	private Runnable processData(final URL resourceLocation,
			final AuthTokenListener authTokenListener, final Long turnAround) {

		return new Runnable() {
			@Override
			public void run() {
				HttpURLConnection resourceConnection = null;

				try {
					resourceConnection = (HttpURLConnection) resourceLocation
							.openConnection( getProxyInfo() );
					resourceConnection
							.setConnectTimeout(LightWeightResourceManager.CONNECTION_TIMEOUT);
					resourceConnection
							.setReadTimeout(LightWeightResourceManager.READ_TIMEOUT);

					InputStream authStream = resourceConnection
							.getInputStream();

					new AuthenticationSaxProcessor(authStream,
							authTokenListener, turnAround).process();

					// Reached after process returns, which happens even when parsing failed,
					// because process catches its own exceptions.
					authStream.close();
					authStream = null;
				} catch (IOException e) {
					authTokenListener
							.onError(new LightWeightStatusEvent(
									EVENT_SOURCE,
									StatusEnum.TYPE.ERROR, turnAround,
									LightWeightCodes.LWAPI_ERROR.CONNECTION));

					if (log.isErrorEnabled()) {
						log.error(
								"Could not complete processing response with turnaround value:"
										+ turnAround, e);
					}

					// The return still passes through finally, so a timeout gives
					// onError(CONNECTION) followed by onComplete(SUCCESS).
					return;
				} catch (Exception e) {
					authTokenListener
							.onError(new LightWeightStatusEvent(
									EVENT_SOURCE,
									StatusEnum.TYPE.ERROR, turnAround,
									LightWeightCodes.LWAPI_ERROR.UNKNOWN));

					if (log.isErrorEnabled()) {
						log.error(
								"Could not complete processing response with turnaround value:"
										+ turnAround, e);
					}

					return;
				} finally {
					if (resourceConnection != null) {
						resourceConnection.disconnect();
					}

					resourceConnection = null;

					// Sent on every path, including after errors, and always with TYPE.SUCCESS.
					authTokenListener
							.onComplete(new LightWeightStatusEvent(
									EVENT_SOURCE,
									StatusEnum.TYPE.SUCCESS, turnAround,
									LightWeightCodes.LWAPI.SUCCESS));
				}
			}
		};
	}

	/**
	 * Holds per-response state, so a new instance is created for each response. Tokens from
	 * earlier parses would otherwise accumulate.
	 */
	protected class AuthenticationSaxProcessor extends DefaultHandler
			implements Serializable {
		private static final long serialVersionUID = -4530001949047064152L;
		private InputStream authStream;
		private AuthTokenListener authTokenListener;
		private Long turnAround;
		/**
		 * Set by a parse failure or by an error-type element, and stops endDocument from sending
		 * tokens.
		 */
		private boolean error = false;
		/**
		 * Text collected since the last start or end tag.
		 */
		private StringBuilder elementValue;
		private List<String> authTokens;

		public AuthenticationSaxProcessor(final InputStream authStream,
				final AuthTokenListener authTokenListener, final Long turnAround) {
			this.authStream = authStream;
			this.authTokenListener = authTokenListener;
			elementValue = new StringBuilder();
			this.turnAround = turnAround;
			this.authTokens = new ArrayList<String>();
		}

		/**
		 * Any failure creating the parser or parsing is caught here and reported as PARSE, so
		 * callers see no exception from parsing.
		 */
		public void process() throws IOException {
			SAXParserFactory factory = null;
			SAXParser parser = null;

			try {
				factory = SAXParserFactory.newInstance();
				// the response comes from the network, so external entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();

				// Parsing drives this handler's callbacks on the calling thread, so token or error
				// events are delivered before parse returns.
				parser.parse(authStream, this);
			} catch (Exception e) {
				error = true;
				authTokenListener
						.onError(new LightWeightStatusEvent(
								EVENT_SOURCE,
								StatusEnum.TYPE.ERROR, turnAround,
								LightWeightCodes.LWAPI_ERROR.PARSE));
				if (log.isErrorEnabled()) {
					log.error(
							"Could not create parser, either format is incorrect or a valid parser is not available:"
									+ turnAround, e);
				}
			} finally {
				parser = null;
				factory = null;
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();

			// When the document contains no authtoken elements and no errors, an event with an
			// empty token array is still sent.
			if (!error) {
				AuthTokenEvent authTokenEvent = new AuthTokenEvent(
						EVENT_SOURCE,
						StatusEnum.TYPE.SUCCESS, authTokens.toArray(new String[authTokens
								.size()]));

				authTokenEvent.setTurnAround(turnAround);
				authTokenListener.onResponse(authTokenEvent);
			}
		}

		@Override
		public void startElement(String uri, String localName,
				String qualifiedName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qualifiedName, attributes);

			// Resetting here drops a parent's text that comes before a child element, so only leaf
			// text reaches endElement.
			elementValue.setLength(0);
		}

		@Override
		public void endElement(String uri, String localName,
				String qualifiedName) throws SAXException {
			super.endElement(uri, localName, qualifiedName);

			// Both names are tested because the factory is not set namespace-aware, in which case
			// the parser passes an empty localName.
			if (localName.equalsIgnoreCase("authtoken")
					|| qualifiedName.equalsIgnoreCase("authtoken")) {
				// The token is untrimmed text collected since its start tag, so surrounding
				// whitespace is kept.
				authTokens.add(elementValue.toString());
			} else if (localName.equalsIgnoreCase("exception")
					|| qualifiedName.equalsIgnoreCase("exception")) {
				// Each matching element fires its own onError, so an error element nested in an
				// errors element gives two UNKNOWN errors.
				error = true;
				authTokenListener
						.onError(new LightWeightStatusEvent(
								EVENT_SOURCE,
								StatusEnum.TYPE.ERROR, turnAround,
								LightWeightCodes.LWAPI_ERROR.WRONG_USERNAMEPASSWORD));
			} else if (localName.equalsIgnoreCase("errors")
					|| qualifiedName.equalsIgnoreCase("errors")
					|| localName.equalsIgnoreCase("xcpt")
					|| qualifiedName.equalsIgnoreCase("xcpt")
					|| localName.equalsIgnoreCase("error")
					|| qualifiedName.equalsIgnoreCase("error")
					) {
				error = true;
				authTokenListener
						.onError(new LightWeightStatusEvent(
								EVENT_SOURCE,
								StatusEnum.TYPE.ERROR, turnAround,
								LightWeightCodes.LWAPI_ERROR.UNKNOWN));
			}

			elementValue.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);

			// Text may arrive in several chunks for one element, so it is appended rather than
			// replaced.
			elementValue.append(ch, start, length);
		}
	}

	@Override
	public String resourceLocationSettings() {
		return "";
	}

	@Override
	public SERVICE getService() {
		return SERVICE.AUTH;
	}

	@Override
	public void disconnect() throws ResourceManagerException{
		super.disconnect();
	}
}
