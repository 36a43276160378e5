/*
 * Drives the check tab's button with code and key pairs. For each pair it reads back which of
 * three boxes is checked, or sees that the mistake message is shown. Each test starts the app
 * fresh and selects the check tab, so no state carries over between tests.
 */
package de.bramevex.azh;

import static de.bramevex.azh.AppDriver.CHECK_TAB;
import static de.bramevex.azh.AppDriver.selectTab;
import static de.bramevex.azh.AppDriver.tab;
import static de.bramevex.azh.AppDriver.type;
import static de.bramevex.azh.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import de.bramevex.azh.ui.tabs.DiagnoseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SpecPracticeFragment's outcomes through the check button. */
@RunWith(RobolectricTestRunner.class)
public class CheckOutcomesTest {

    private Fragment checkTab;

    @Before
    public void setUp() {
        DiagnoseActivity activity = AzhStart.startApp();
        selectTab(activity, CHECK_TAB);
        checkTab = tab(activity, CHECK_TAB);
    }

    /** Checks code and key and returns the shown boxes as "practice long-term none", or "mistake". */
    private String check(String code, String key) {
        type(checkTab, R.id.icd_code, code);
        type(checkTab, R.id.key_indication, key);
        view(checkTab, R.id.check_btn).performClick();
        // A mistake must hide the box group, and a box result must show it; either mismatch fails
        // the assertion.
        if (view(checkTab, R.id.mistake_message).getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, view(checkTab, R.id.check_box_group).getVisibility());
            return "mistake";
        }
        assertEquals(View.VISIBLE, view(checkTab, R.id.check_box_group).getVisibility());
        // For example, a pair that gives only the practice result returns "true false false".
        return box(R.id.practice_box) + " " + box(R.id.long_term_box) + " " + box(R.id.non_practice_term_box);
    }

    private boolean box(int id) {
        return ((CheckBox) view(checkTab, id)).isChecked();
    }

    @Test
    public void checkGivesLongTermNoneOrMistake() {
        // A lowercase code ending in ".-" still gives the long-term result, and no practice hint
        // is shown for it.
        assertEquals("false true false", check("g35.-", "zn"));
        assertEquals(View.GONE, view(checkTab, R.id.practice_hint).getVisibility());
        assertEquals("false true false", check("I63.9", "SC1"));
        assertEquals("Längstens 1 Jahr nach Akutereignis",
                AppDriver.text(checkTab.requireView(), R.id.long_term_hint));

        // A checked third box is a valid result, not a mistake: the group is shown while the
        // long-term hint is hidden.
        assertEquals("false false true", check("F84.0", "WS"));
        assertEquals(View.GONE, view(checkTab, R.id.long_term_hint).getVisibility());

        // Neither pair gives a box result; check returns "mistake" before any box is read.
        assertEquals("mistake", check("Z00", "WS"));
        assertEquals("mistake", check("M54.5", "QQ"));
    }

    @Test
    public void labelsFocusTheirFields() {
        view(checkTab, R.id.key_indication_label).performClick();
        assertTrue(view(checkTab, R.id.key_indication).hasFocus());
        view(checkTab, R.id.icd_code_label).performClick();
        assertTrue(view(checkTab, R.id.icd_code).hasFocus());
    }
}
