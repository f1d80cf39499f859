/*
 * Checks that ViewUtils.setTextSafely renders HTML into an EditText as styled text and that
 * getValidText turns it back into HTML, including the null and empty cases.
 */
package de.mirorix.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {

    @Test
    public void descriptionTextGoesInAndOutAsHtml() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        ViewUtils.setTextSafely(edit, "<b>Hütte</b> am See");
        assertEquals("Hütte am See", edit.getText().toString());
        // "Hütte" covers characters 0 to 5, and the bold tag must become exactly one StyleSpan
        // over it.
        assertEquals(1, ((Spanned) edit.getText()).getSpans(0, 5, StyleSpan.class).length);

        String html = ViewUtils.getValidText(edit);
        // The umlaut comes back as the numeric entity &#252;, its Unicode code point.
        assertTrue(html, html.contains("<b>H&#252;tte</b> am See"));

        // A null text leaves the previous content in place rather than clearing it.
        ViewUtils.setTextSafely(edit, null);
        assertEquals("Hütte am See", edit.getText().toString());
        edit.setText("");
        // An empty field and a null view both give null, not an empty string.
        assertNull(ViewUtils.getValidText(edit));
        assertNull(ViewUtils.getValidText(null));
    }
}
