/*
 * Renders hr tags from Android's HTML parser as a separate line that carries a HorizontalRuleSpan.
 */
package app.vpn;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.XMLReader;

public final class HrTagHandler implements Html.TagHandler {
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equals("hr")) {
			// The opening tag inserts three characters, and the closing tag spans the last three.
			// This assumes nothing was appended between the two tags.
			if (opening) { output.insert(output.length(), "\n-\n"); }
			else { output.setSpan(new HorizontalRuleSpan(), output.length() - 3, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); }
		}
	}
}
