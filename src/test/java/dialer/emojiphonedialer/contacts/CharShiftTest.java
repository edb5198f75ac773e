/*
 * Checks that CharShift.shiftUp adds one to each char code and shiftDown takes one away, so that
 * shifting down undoes shifting up, for letters, digits, punctuation, a non-ASCII char and the
 * empty string.
 */
package dialer.emojiphonedialer.contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dialer.emojiphonedialer.contacts.Utils.CharShift;

import static org.junit.Assert.assertEquals;

/** Job 21: shiftUp moves each character up by one, shiftDown moves it back. */
@RunWith(RobolectricTestRunner.class)
public class CharShiftTest {

    @Test
    public void shiftUpThenDownGivesTheTextBack() {
        String text = "Az 09+~\u00e9";
        String up = CharShift.shiftUp(text);
        // Each char moves by exactly one code, with no wrap inside letter or digit ranges: 'z'
        // becomes '{', '9' becomes ':', '~' becomes U+007F and U+00E9 becomes U+00EA.
        assertEquals("B{!1:,\u007f\u00ea", up);
        assertEquals("@y\u001f/8*}\u00e8", CharShift.shiftDown(text));
        assertEquals(text, CharShift.shiftDown(up));
        assertEquals("", CharShift.shiftUp(""));
    }
}
