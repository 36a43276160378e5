/*
 * Static helpers that let the Robolectric tests drive the started app as a user would. Tab
 * fragments are reached through the activity's pager adapter, and views are found by id in a
 * fragment's root view. Steps whose effects are posted, the keyboard's search key and tab
 * selection, end by idling the main looper, so results are in place before a test reads them.
 * Plain typing does not idle the looper.
 */
package de.bramevex.azh;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import de.bramevex.azh.ui.tabs.DiagnoseActivity;

import java.util.ArrayList;
import java.util.List;

/** What a person does on the started app: typing, the keyboard's search key, tabs, list rows. */
final class AppDriver {

    /**
     * The same positions that SectionsPagerAdapter.createFragment maps to the three fragments.
     */
    static final int ICD_TAB = 0, KEY_TAB = 1, CHECK_TAB = 2;

    static Fragment tab(DiagnoseActivity activity, int position) {
        return activity.getSectionsPagerAdapter().createFragment(position);
    }

    /**
     * The generic return type lets callers assign to any View subclass without a cast; requireView
     * throws if the fragment has no view yet.
     */
    static <T extends View> T view(Fragment fragment, int id) {
        return fragment.requireView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Fragment fragment, int id, String text) {
        EditText field = view(fragment, id);
        // Only sets the text: it presses no key and does not idle the looper.
        field.setText(text);
    }

    /** Types into the field and presses the keyboard's search key. */
    static void search(Fragment fragment, int id, String text) {
        type(fragment, id, text);
        EditText field = view(fragment, id);
        // Sends the search action the way the keyboard does, which reaches the field's editor
        // action listener.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
    }

    static void selectTab(DiagnoseActivity activity, int position) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(position).select();
        shadowOf(getMainLooper()).idle();
    }

    /** The first line (code or key) of each row as the list shows it. */
    static List<CharSequence> rows(ListView list) {
        List<CharSequence> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh through getView with no view to reuse, so off-screen rows are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            // Keeps the CharSequence rather than a String, so callers can inspect spans such as
            // the search highlight.
            rows.add(((TextView) row.findViewById(R.id.name)).getText());
        }
        return rows;
    }

    static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (CharSequence row : rows(list)) {
            texts.add(row.toString());
        }
        return texts;
    }

    private AppDriver() {
    }
}
