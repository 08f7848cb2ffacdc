/*
 * Converts an HTML string into styled text with Android's Html parser; the caller supplies how
 * images are fetched and how unrecognised tags are handled.
 */
package markup;

import android.text.Html;
import android.text.Spanned;

public final class HtmlFormatter {

    /**
     * Parses the html in legacy mode, fetching images through imageGetter and passing unknown
     * tags (such as hr) to tagHandler.
     */
    public static Spanned fromHtml(String html, Html.ImageGetter imageGetter, Html.TagHandler tagHandler) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, tagHandler);
    }
}
