package au.edu.pelvedex.schools.girraweenh.android;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Renders the tags of the school's news HTML that Html.fromHtml leaves out: list items (left out
 * before Android 7), numbered lists, table rows and cells, and rules.
 */
public class CustomTagHandler implements Html.TagHandler {

	/** Number of the next item in the innermost numbered list, or 0 inside a bulleted list. */
	private int itemNumber;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul")) {
			itemNumber = 0;
		} else if (tag.equalsIgnoreCase("ol")) {
			itemNumber = opening ? 1 : 0;
		} else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				newLine(output);
				if (itemNumber > 0) {
					output.append(itemNumber++ + ". ");
				} else {
					output.append("• ");
				}
			}
		} else if (tag.equalsIgnoreCase("tr") || tag.equalsIgnoreCase("hr")) {
			newLine(output);
		} else if ((tag.equalsIgnoreCase("td") || tag.equalsIgnoreCase("th")) && !opening) {
			output.append("\t");
		}
	}

	private static void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
			output.append("\n");
		}
	}
}
