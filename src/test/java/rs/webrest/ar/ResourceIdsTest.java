/*
 * Pins one resource id of each resource type to a fixed number, so a change in the resource files
 * that renumbers them fails here.
 */
package rs.webrest.ar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** aapt's R replaces the old hand-kept R.java; res/values/public.xml keeps the numbers that file gave. */
public class ResourceIdsTest {

    @Test
    public void oldIdsKeepTheirNumbers() {
        assertEquals(2131230844, R.drawable.bg_dialog);
        assertEquals(2131296899, R.id.tvTitle);
        assertEquals(2131492918, R.layout.dialog_custom);
        assertEquals(2131689473, R.mipmap.launcher_icon);
        assertEquals(2131820550, R.raw.keep);
        assertEquals(2131886429, R.string.ok);
        assertEquals(2131951966, R.style.NormalTheme);
        assertEquals(2132082694, R.xml.file_paths);
        // The screen package's R must give the same number as the app's R, so code in both
        // packages finds the same view.
        assertEquals(R.id.tvTitle, rs.webrest.com.screen.R.id.tvTitle);
    }
}
