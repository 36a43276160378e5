/*
 * Serves the three tab fragments to a ViewPager2 from three instances created together with the
 * adapter. Position 0 gives the ICD fragment and 1 the key/indication fragment. Any other position
 * gives the check fragment.
 */
package de.bramevex.azh.ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.bramevex.azh.ui.tabs.Icd.IcdFragment;
import de.bramevex.azh.ui.tabs.keyindication.KeyIndicationFragment;
import de.bramevex.azh.ui.tabs.specpractice.SpecPracticeFragment;

/**
 * Holds the three tabs. createFragment returns the same instances each time, so that callers reach
 * the fragments that are shown.
 */
public class SectionsPagerAdapter extends FragmentStateAdapter {

    private final IcdFragment icdFragment = IcdFragment.newInstance();
    private final KeyIndicationFragment keyIndicationFragment = KeyIndicationFragment.newInstance();
    private final SpecPracticeFragment specPracticeFragment = SpecPracticeFragment.newInstance();

    public SectionsPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return icdFragment;
            case 1:
                return keyIndicationFragment;
            // Covers 2 and any other value: position 5 or -1 would also return the check fragment.
            default:
                return specPracticeFragment;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the cases in createFragment; the pager shows no more pages than
        // this.
        return 3;
    }
}
