/*
 * Turns XML web-service answers into AdRecord and PointResult objects using the platform DOM
 * parser. Both entry points parse the whole string, then look up elements by tag name anywhere
 * below the root and take the first match, so sibling order and nesting depth do not matter. Any
 * parse or number error is logged and turned into null.
 */
package com.selrafen;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class AdParser
{
	// the GetAd3 answer, ASMX style: <AdHead><AdId>..</AdId><ShowTime>..</ShowTime>...</AdHead>; null when malformed
	public static AdRecord parse(String answer) {
		if (answer == null)
			return null;
		try {
			Element root = root(answer);
			AdRecord record = new AdRecord();
			// AdId is required. A missing element gives null, parseInt then throws, and the whole
			// answer is rejected.
			record.setAdId(Integer.parseInt(text(root, "AdId")));
			// A missing or empty number element reads as 0. Non-numeric text still rejects the
			// answer.
			record.setLastPosition(number(root, "LastPosition"));
			record.setShowTime(number(root, "ShowTime"));
			record.setTurns(number(root, "Turns"));
			record.setAdType(number(root, "AdType"));
			// WebAd sizes the ad from these two, in dp
			record.setWidth(number(root, "Width"));
			record.setHeight(number(root, "Height"));
			// A text field stays null when its element is absent.
			record.setUri(text(root, "Uri"));
			record.setLink(text(root, "Link"));
			record.setContent(text(root, "Content"));
			record.setImage(text(root, "Image"));
			return record;
		} catch (Exception e) {
			AdUtils.logError("AdParser", "parse() -- " + e);
			return null;
		}
	}

	// a points service answer, ASMX style: the number in an element named by the result type ("long" or "int"); null when malformed
	public static PointResult parsePoints(String answer, String resultType) {
		if (answer == null)
			return null;
		try {
			Element root = root(answer);
			// The number may be the root itself, as in a document holding only <long>42</long>, or
			// the first element with that name inside the root.
			String value = root.getTagName().equals(resultType) ? root.getTextContent().trim() : text(root, resultType);
			// The value is parsed only to validate it. The points are kept as the original string,
			// so any value that fits a long passes, even beyond int range.
			Long.parseLong(value);
			PointResult result = new PointResult();
			result.setPoints(value);
			return result;
		} catch (Exception e) {
			AdUtils.logError("AdParser", "parsePoints() -- " + e);
			return null;
		}
	}

	private static Element root(String answer) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(answer))).getDocumentElement();
	}

	private static String text(Element root, String name) {
		NodeList nodes = root.getElementsByTagName(name);
		// Returns the first match in document order, trimmed, or null when there is none.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private static int number(Element root, String name) {
		String value = text(root, name);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}
}
