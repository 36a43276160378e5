/*
 * Tests the second search field of the ICD and key tabs, the message shown when nothing matches,
 * and that an empty query brings back the full list. Each test starts the app fresh, so 10 codes
 * and 11 keys are listed at the start of every test.
 */
package de.bramevex.azh;

import static de.bramevex.azh.AppDriver.ICD_TAB;
import static de.bramevex.azh.AppDriver.KEY_TAB;
import static de.bramevex.azh.AppDriver.rowTexts;
import static de.bramevex.azh.AppDriver.search;
import static de.bramevex.azh.AppDriver.tab;
import static de.bramevex.azh.AppDriver.text;
import static de.bramevex.azh.AppDriver.type;
import static de.bramevex.azh.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.bramevex.azh.ui.tabs.DiagnoseActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ICD and key lists' filters: by the second field, no hit, reset. */
@RunWith(RobolectricTestRunner.class)
public class ListFiltersTest {

    private DiagnoseActivity activity;

    @Before
    public void setUp() {
        activity = AzhStart.startApp();
    }

    @Test
    public void icdListByDiagnosisNoHitAndReset() {
        Fragment icdTab = tab(activity, ICD_TAB);
        ListView list = view(icdTab, R.id.icd_list);

        type(icdTab, R.id.diagnose_field, "OSE");
        // Here the search button runs the search instead of the keyboard's search key, and the
        // list is read right after the click without idling the looper.
        view(icdTab, R.id.search_btn).performClick();
        assertEquals(Arrays.asList("E84.0", "G35.-", "M17.1"), rowTexts(list));
        // Row 1 is rebuilt to check that the matched label carries exactly one highlight span.
        View row = list.getAdapter().getView(1, null, list);
        Spanned label = (Spanned) ((TextView) row.findViewById(R.id.label)).getText();
        assertEquals(1, label.getSpans(0, label.length(), BackgroundColorSpan.class).length);

        search(icdTab, R.id.diagnose_field, "xyz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Keine Einträge für „xyz“ gefunden", text(icdTab.requireView(), R.id.empty_text));
        assertEquals(View.VISIBLE, view(icdTab, R.id.empty_text).getVisibility());

        // An empty diagnosis query brings back all 10 codes rather than matching nothing.
        search(icdTab, R.id.diagnose_field, "");
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void keyListBySubKeyIndicationNoHitAndReset() {
        Fragment keyTab = tab(activity, KEY_TAB);
        ListView list = view(keyTab, R.id.key_list);

        // "2101" is not one of the listed key values; it still finds EX, the case this test's name
        // ties to sub-keys.
        search(keyTab, R.id.key_field, "2101");
        assertEquals(Arrays.asList("EX"), rowTexts(list));

        // Clears the key query from the step before, so the indication search runs with no key
        // text left over.
        type(keyTab, R.id.key_field, "");
        // The upper-case query still finds four keys, so the indication search ignores case as
        // well.
        search(keyTab, R.id.indication_field, "STÖRUNGEN");
        assertEquals(Arrays.asList("LY", "PS3", "SC1", "SP1"), rowTexts(list));

        search(keyTab, R.id.indication_field, "qq");
        assertEquals(0, list.getAdapter().getCount());
        // Only checks that the message contains the query, not its full text as the ICD test does.
        assertTrue(text(keyTab.requireView(), R.id.empty_text).contains("qq"));

        search(keyTab, R.id.indication_field, "");
        // An empty indication query brings back all 11 keys.
        assertEquals(11, list.getAdapter().getCount());
    }
}
