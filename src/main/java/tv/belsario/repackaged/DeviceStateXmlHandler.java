/*
 * A SAX handler that collects the text of a name element and a state element from a device-state
 * XML document. The name text is compared without regard to case against the name given to the
 * constructor. The state text becomes an AppState, and for INSTALLABLE any text after "=" is kept
 * in installValue. Closing a state element throws a success-interruption exception, so parsing
 * stops there. Callers read the public fields afterwards.
 */
package tv.belsario.repackaged;

import android.text.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Logger;

public class DeviceStateXmlHandler extends DefaultHandler {
	public Boolean nameMatched = false;
	/**
	 * Stays INVALID when a state element closes without having been opened as one here.
	 */
	public AppState state = AppState.INVALID;
	public String deviceName = null;
	public String installValue = null;
	
	private boolean inName = false;
	private boolean inState = false;
	
	private StringBuilder nameBuilder;
	private StringBuilder stateBuilder;
	
	public static String LOG_TAG = "tv.belsario.repackaged.s2";
	
	public DeviceStateXmlHandler(String name) {
		deviceName = name;
		nameBuilder = new StringBuilder();
		stateBuilder = new StringBuilder();
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("name") ||
				(!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("name")))) 
			inName = true;
		else if ((!TextUtils.isEmpty(localName) && localName.equalsIgnoreCase("state") ||
				!TextUtils.isEmpty(qName) && qName.equalsIgnoreCase("state"))) 
			inState = true;
	}

	public AppState parseState(String stateString) {
		AppState appState = null;
		String [] tokens = stateString.split("=");
		// For "installable=abc" the tokens are "installable" and "abc", so the state is
		// INSTALLABLE and installValue becomes "abc". valueOf throws for text that names no
		// constant.
		appState = AppState.valueOf(tokens[0].toUpperCase());
		
		if (appState == AppState.INSTALLABLE) {
			String installValueString = tokens.length > 1 ? tokens[1] : null;
			if (installValueString != null) installValue = installValueString;
		}
			
		return appState;
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Matched on the local or the qualified name, as in startElement.
		String tag = !TextUtils.isEmpty(localName) ? localName : qName;
		// The inName guard makes a closing name tag count only after a matching opening tag.
		if(tag.equalsIgnoreCase("name") && inName) {
			inName = false;
			Logger.v(LOG_TAG, "Name = " + nameBuilder.toString());
			if (nameBuilder.toString().equalsIgnoreCase(deviceName))
				nameMatched = true;
		}
		else if(tag.equalsIgnoreCase("state")) {
			if (inState) {
				inState = false;
				state = parseState(stateBuilder.toString());
				Logger.v(LOG_TAG, "State = " + stateBuilder.toString() + " " + state.toString());
			}
			// Thrown whether or not state text was parsed, so the document is never read past its
			// first closing state tag.
			throw new AsyncXMLHttpResponseHandler.SAXParserSuccessInterruptionException();
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		if (inName) nameBuilder.append(ch, start, length);
		else if (inState) stateBuilder.append(ch, start, length);
	}
}
