// Stand-in for the ksoap2 client (not served by any registry here): posts a SOAP 1.1 request over
// HttpURLConnection and parses the reply with an XmlPullParser into SoapObjects and SoapPrimitives.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private static final int TIMEOUT_MS = 20000;
	private final String url;

	public HttpTransportSE(String theUrl) {
		url = theUrl;
	}

	public void call(String theSoapAction, SoapSerializationEnvelope theEnvelope) throws IOException, XmlPullParserException {
		// The envelope's version and dotNet flag are not read: the request is always written as
		// SOAP 1.1, with the children as plain elements under the call's namespace, while ksoap2
		// writes it according to those settings.
		byte[] request = buildRequest(theEnvelope.bodyOut).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + theSoapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}
			int status = connection.getResponseCode();
			// ksoap2 also takes 202 as success; here every status other than 200 fails, so a SOAP
			// fault sent with 500 is never parsed.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				in.transferTo(reply);
			}
			theEnvelope.bodyIn = parseReply(new String(reply.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			connection.disconnect();
		}
	}

	private static String buildRequest(SoapObject theRequest) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
				.append('<').append(theRequest.getName()).append(" xmlns=\"").append(escape(theRequest.getNamespace())).append("\">");
		for (int i = 0; i < theRequest.getPropertyCount(); i++) {
			String name = theRequest.getPropertyName(i);
			Object value = theRequest.getProperty(i);
			xml.append('<').append(name).append('>').append(value == null ? "" : escape(value.toString()))
					.append("</").append(name).append('>');
		}
		return xml.append("</").append(theRequest.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String theText) {
		return theText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static AttributeContainer parseReply(String theXml) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(new StringReader(theXml));
		int event;
		while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "Body".equals(parser.getName())
					&& SoapEnvelope.ENV.equals(parser.getNamespace())) {
				if (parser.nextTag() != XmlPullParser.START_TAG) {
					return null;
				}
				return parseElement(parser);
			}
		}
		throw new XmlPullParserException("SOAP Body not found");
	}

	/** Parser on a START_TAG; returns with the parser on its END_TAG. */
	private static AttributeContainer parseElement(XmlPullParser theParser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(theParser.getNamespace(), theParser.getName());
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = theParser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String childName = theParser.getName();
				object.addProperty(childName, parseElement(theParser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(theParser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (object.getPropertyCount() == 0 && text.toString().trim().length() > 0) {
			return new SoapPrimitive(object.getNamespace(), object.getName(), text.toString());
		}
		return object;
	}
}
