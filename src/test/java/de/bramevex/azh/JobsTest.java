/*
 * End-to-end Robolectric tests, each covering one user task. They cover start-up, searching and
 * tapping rows in the ICD and key tabs, the check tab, carrying fields between tabs, and
 * rebuilding the data file. Most tests start through AzhStart.startApp and act through AppDriver's
 * helpers. A detail screen is built by hand from the intent the tab fragment fired. Expected rows,
 * counts and texts are those of the shipped data set.
 */
package de.bramevex.azh;

import static android.os.Looper.getMainLooper;
import static de.bramevex.azh.AppDriver.CHECK_TAB;
import static de.bramevex.azh.AppDriver.ICD_TAB;
import static de.bramevex.azh.AppDriver.KEY_TAB;
import static de.bramevex.azh.AppDriver.rowTexts;
import static de.bramevex.azh.AppDriver.rows;
import static de.bramevex.azh.AppDriver.search;
import static de.bramevex.azh.AppDriver.selectTab;
import static de.bramevex.azh.AppDriver.tab;
import static de.bramevex.azh.AppDriver.text;
import static de.bramevex.azh.AppDriver.type;
import static de.bramevex.azh.AppDriver.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;
import de.bramevex.azh.csv.CsvHelper;
import de.bramevex.azh.ui.tabs.DiagnoseActivity;
import de.bramevex.azh.ui.tabs.Icd.ICDDetailsActivity;
import de.bramevex.azh.ui.tabs.Icd.IcdFragment;
import de.bramevex.azh.ui.tabs.keyindication.KeyDetailsActivity;
import de.bramevex.azh.ui.tabs.keyindication.KeyIndicationFragment;
import de.bramevex.azh.ui.tabs.specpractice.SpecPracticeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** One test a job, each through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    @Test
    public void startShowsThreeTabsAndLoadsTheData() {
        // Pausing the executor keeps the data load from running, so the test can see the progress
        // dialog while loading is still pending.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        DiagnoseActivity activity = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        // The latest dialog Robolectric recorded after setup is the progress dialog shown for the
        // load.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        executor.runAll();
        shadowOf(getMainLooper()).idle();

        // Once the load has run and its results are delivered, the dialog is no longer showing.
        assertFalse(progress.isShowing());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("ICD", tabs.getTabAt(0).getText().toString());
        assertEquals("Schlüssel/Indikation", tabs.getTabAt(1).getText().toString());
        assertEquals("Prüfung", tabs.getTabAt(2).getText().toString());
        // tab() goes through createFragment, so these lines check the adapter's position mapping.
        assertTrue(tab(activity, ICD_TAB) instanceof IcdFragment);
        assertTrue(tab(activity, KEY_TAB) instanceof KeyIndicationFragment);
        assertTrue(tab(activity, CHECK_TAB) instanceof SpecPracticeFragment);
        // 10 ICD rows and 11 key rows are the unfiltered data set; ListFiltersTest expects the
        // same counts after an empty query.
        assertEquals(10, ((ListView) view(tab(activity, ICD_TAB), R.id.icd_list)).getCount());
        assertEquals(11, ((ListView) view(tab(activity, KEY_TAB), R.id.key_list)).getCount());
    }

    @Test
    public void icdSearchByCodeNarrowsAndHighlights() {
        Fragment icdTab = tab(AzhStart.startApp(), ICD_TAB);

        // The query is lowercase, yet it narrows the list to upper-case M54 codes, so the code
        // search ignores case.
        search(icdTab, R.id.code_field, "m54-");

        ListView list = view(icdTab, R.id.icd_list);
        assertEquals(Arrays.asList("M54.1", "M54.4", "M54.5"), rowTexts(list));
        Spanned first = (Spanned) rows(list).get(0);
        // The first span on "M54.1" runs from index 0 to 3 and covers "M54", the part of the code
        // that the query matched.
        BackgroundColorSpan span = first.getSpans(0, first.length(), BackgroundColorSpan.class)[0];
        assertEquals(0, first.getSpanStart(span));
        assertEquals(3, first.getSpanEnd(span));
    }

    @Test
    public void tappedIcdOpensItsRecommendations() {
        DiagnoseActivity activity = AzhStart.startApp();
        Fragment icdTab = tab(activity, ICD_TAB);
        search(icdTab, R.id.code_field, "m54.4");
        // Tapping the first row also writes its full code back into the search field, replacing
        // the typed "m54.4".
        shadowOf((ListView) view(icdTab, R.id.icd_list)).performItemClick(0);
        assertEquals("M54.4", text(icdTab.requireView(), R.id.code_field));

        // Robolectric records the started intent instead of launching it; the details activity is
        // then built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ICDDetailsActivity.class.getName(), intent.getComponent().getClassName());
        AppCompatActivity details = Robolectric.buildActivity(ICDDetailsActivity.class, intent).setup().get();

        assertEquals("Verordnung M54.4", details.getSupportActionBar().getTitle().toString());
        assertEquals("Lumboischialgie", text(details.getWindow().getDecorView(), R.id.label));
        // Child 0 is the first bound row of the practice physiotherapy list. Its name view holds
        // the keys and its label view the hint, as RecommendationAdapter binds them.
        View physio = ((RecyclerView) details.findViewById(R.id.prax_physic_rec)).getChildAt(0);
        assertEquals("WS", text(physio, R.id.name));
        assertEquals("Längstens bis zu 12 Wochen nach Akutereignis", text(physio, R.id.label));
        assertEquals("SB1", text(((RecyclerView) details.findViewById(R.id.prax_ergo_rec)).getChildAt(0), R.id.name));
        // These adapters hold no recommendation at all. A recommendation without keys of a list's
        // type would still count as a row.
        int[] empty = {R.id.prax_logop_rec, R.id.lang_physic_rec, R.id.lang_ergo_rec, R.id.lang_logop_rec, R.id.lang_dietetic_rec};
        for (int id : empty) {
            assertEquals(0, ((RecyclerView) details.findViewById(id)).getAdapter().getItemCount());
        }

        // The action bar's home item must report itself handled and finish the details screen.
        assertTrue(details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(details.isFinishing());
    }

    @Test
    public void keySearchByKeyNarrowsAndHighlights() {
        DiagnoseActivity activity = AzhStart.startApp();
        selectTab(activity, KEY_TAB);
        Fragment keyTab = tab(activity, KEY_TAB);

        // A single "s" lists every key with an s anywhere in it, not only at the start.
        search(keyTab, R.id.key_field, "s");

        ListView list = view(keyTab, R.id.key_list);
        assertEquals(Arrays.asList("PS3", "SAS", "SB1", "SC1", "SP1", "WS"), rowTexts(list));
        Spanned first = (Spanned) rows(list).get(0);
        BackgroundColorSpan span = first.getSpans(0, first.length(), BackgroundColorSpan.class)[0];
        // In "PS3" the match starts at index 1, so the highlight begins after the P.
        assertEquals(1, first.getSpanStart(span));
    }

    @Test
    public void tappedKeyOpensItsCodes() {
        DiagnoseActivity activity = AzhStart.startApp();
        selectTab(activity, KEY_TAB);
        Fragment keyTab = tab(activity, KEY_TAB);
        search(keyTab, R.id.key_field, "ws");
        shadowOf((ListView) view(keyTab, R.id.key_list)).performItemClick(0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        AppCompatActivity details = Robolectric.buildActivity(KeyDetailsActivity.class, intent).setup().get();

        View root = details.getWindow().getDecorView();
        assertEquals("Verordnung WS", details.getSupportActionBar().getTitle().toString());
        assertEquals("Wirbelsäulenerkrankungen", text(root, R.id.label));
        // Both strings come from the shipped data: practice codes with their relation text in
        // parentheses, and "-" in the long-term line for WS.
        assertEquals("M54.4 / M54.5 (i.V.m. M54.4, M54.1)", text(root, R.id.practice_codes));
        assertEquals("-", text(root, R.id.long_term_codes));
        assertTrue(details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(details.isFinishing());
    }

    @Test
    public void checkShowsPracticeAndHidesItOnEdit() {
        DiagnoseActivity activity = AzhStart.startApp();
        selectTab(activity, CHECK_TAB);
        Fragment checkTab = tab(activity, CHECK_TAB);
        // Only typed; pressing the search key on the key field below is what runs the check.
        type(checkTab, R.id.icd_code, "M54.5");

        search(checkTab, R.id.key_indication, "WS");

        assertEquals(View.VISIBLE, view(checkTab, R.id.check_box_group).getVisibility());
        assertEquals(View.GONE, view(checkTab, R.id.mistake_message).getVisibility());
        assertTrue(((CheckBox) view(checkTab, R.id.practice_box)).isChecked());
        assertFalse(((CheckBox) view(checkTab, R.id.long_term_box)).isChecked());
        assertFalse(((CheckBox) view(checkTab, R.id.non_practice_term_box)).isChecked());
        assertEquals(", (i.V.m. M54.1, i.V.m. M54.4)", text(checkTab.requireView(), R.id.practice_hint));
        assertEquals(View.GONE, view(checkTab, R.id.long_term_hint).getVisibility());

        // Changing the code after a check hides the result without any key press.
        type(checkTab, R.id.icd_code, "M54.4");
        assertEquals(View.GONE, view(checkTab, R.id.check_box_group).getVisibility());
    }

    @Test
    public void switchingTabsCarriesTheFields() {
        DiagnoseActivity activity = AzhStart.startApp();
        Fragment icdTab = tab(activity, ICD_TAB), keyTab = tab(activity, KEY_TAB), checkTab = tab(activity, CHECK_TAB);
        // Both fields are typed without searching; selecting the check tab copies them in through
        // the activity's page change callback.
        type(icdTab, R.id.code_field, "M54.5");
        type(keyTab, R.id.key_field, "WS");

        selectTab(activity, CHECK_TAB);
        assertEquals("M54.5", text(checkTab.requireView(), R.id.icd_code));
        assertEquals("WS", text(checkTab.requireView(), R.id.key_indication));

        type(checkTab, R.id.icd_code, "G35");
        // Leaving the check tab for the ICD tab copies the code back and runs that tab's search,
        // so the list narrows to G35.-.
        selectTab(activity, ICD_TAB);
        assertEquals("G35", text(icdTab.requireView(), R.id.code_field));
        assertEquals(Arrays.asList("G35.-"), rowTexts(view(icdTab, R.id.icd_list)));

        // Moving from the ICD tab to the key tab copies nothing, so the key field still holds the
        // earlier WS.
        selectTab(activity, KEY_TAB);
        assertEquals("WS", text(keyTab.requireView(), R.id.key_field));
        selectTab(activity, CHECK_TAB);
        type(checkTab, R.id.key_indication, "ZN");
        // Leaving the check tab for the key tab copies and searches only the key; the ICD field
        // keeps G35.
        selectTab(activity, KEY_TAB);
        assertEquals("ZN", text(keyTab.requireView(), R.id.key_field));
        assertEquals(Arrays.asList("ZN"), rowTexts(view(keyTab, R.id.key_list)));
        assertEquals("G35", text(icdTab.requireView(), R.id.code_field));
    }

    @Test
    public void dataFileIsBuiltFromTheTables() throws Exception {
        // Starts from an empty storage, as AzhStart.rebuildData does, then compares the output
        // byte for byte with the shipped asset. The test fails whenever the asset and the CSV
        // tables disagree.
        Activity activity = AzhStart.startApp();
        ((AzhApplication) activity.getApplication()).setData(new DataStorage());

        CsvHelper.generateSerializableDataStorage(activity);

        byte[] written = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), DataStorage.FILE_NAME).toPath());
        try (InputStream shipped = activity.getAssets().open(DataStorage.FILE_NAME)) {
            assertArrayEquals(shipped.readAllBytes(), written);
        }
    }
}
