package de.bramevex.azh.ui.tabs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.bramevex.azh.R;
import de.bramevex.azh.app.DataParserAsyncTask;
import de.bramevex.azh.ui.tabs.Icd.IcdFragment;
import de.bramevex.azh.ui.tabs.keyindication.KeyIndicationFragment;
import de.bramevex.azh.ui.tabs.specpractice.SpecPracticeFragment;

/**
 * The start screen: the ICD, key/indication and check tabs. Loads the data on start and carries
 * the fields between the check tab and the other two.
 */
public class DiagnoseActivity extends AppCompatActivity {

    private static final int ICD_TAB = 0;
    private static final int KEY_TAB = 1;
    private static final int CHECK_TAB = 2;
    private static final int[] TAB_TITLES = {R.string.tab_icd, R.string.tab_key_indication, R.string.tab_check};

    private SectionsPagerAdapter sectionsPagerAdapter;

    private int currentTab = ICD_TAB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnose);

        sectionsPagerAdapter = new SectionsPagerAdapter(this);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        // all three tabs stay alive, so the adapter's fragments are the ones shown
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        TabLayout tabs = findViewById(R.id.tabs);
        new TabLayoutMediator(tabs, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        new DataParserAsyncTask(this).execute();
    }

    public SectionsPagerAdapter getSectionsPagerAdapter() {
        return sectionsPagerAdapter;
    }

    //fills the check tab when it is entered, and the ICD or key tab when the check tab is left
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            IcdFragment icdFragment = (IcdFragment) sectionsPagerAdapter.createFragment(ICD_TAB);
            KeyIndicationFragment keyFragment = (KeyIndicationFragment) sectionsPagerAdapter.createFragment(KEY_TAB);
            SpecPracticeFragment checkFragment = (SpecPracticeFragment) sectionsPagerAdapter.createFragment(CHECK_TAB);

            if (position == CHECK_TAB) {
                checkFragment.setFields(icdFragment.getSearchCodeText(), keyFragment.getSearchKeyText());
            } else if (currentTab == CHECK_TAB && position == ICD_TAB) {
                icdFragment.setField(checkFragment.getCodeText());
                icdFragment.onSearch();
            } else if (currentTab == CHECK_TAB && position == KEY_TAB) {
                keyFragment.setField(checkFragment.getKeyText());
                keyFragment.onSearch();
            }
            currentTab = position;
        }
    };
}
