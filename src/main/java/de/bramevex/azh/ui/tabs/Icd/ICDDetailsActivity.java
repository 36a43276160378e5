/*
 * Shows every recommendation for one ICD code in seven vertical lists: three practice lists
 * (physical, occupational, logopedia) and four long-term lists, which add dietetic. onCreate reads
 * the code from the launching intent and looks up the Icd in the application's data. It then fills
 * the header and action bar, configures each list, and calls fillData. fillData groups the ICD's
 * recommendations by recommendation type and therapy type, and gives each list its own
 * RecommendationAdapter. The Icd must be looked up first, because the action bar title, the header
 * texts and fillData all read it.
 */
package de.bramevex.azh.ui.tabs.Icd;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.bramevex.azh.R;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.ui.adapters.RecommendationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  activity that display all recommendations of clicked ICD
 **/
public class ICDDetailsActivity extends AppCompatActivity {

    /**
     * Intent extra key; the launching intent must carry the ICD code string under this key.
     */
    public static final String ICD_CODE = "icd_code";
    private Icd icd;
    private RecyclerView practPhysicView;
    private RecyclerView practOccupationalView;
    private RecyclerView practLogopediaView;
    private RecyclerView longPhysicView;
    private RecyclerView longOccupationalView;
    private RecyclerView longLogopediaView;
    private RecyclerView longDieteticView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_details);
        // Without any extras, getExtras returns null and the next line throws, so callers must
        // always set ICD_CODE.
        Bundle extras = getIntent().getExtras();
        String icdCode = extras.getString(ICD_CODE);

        // Every later step reads this field, so the lookup must come before setUpActionBar and
        // fillData.
        icd = ((AzhApplication) getApplication()).getData().getIcdByCode(icdCode);

        setUpActionBar();

        TextView name = findViewById(R.id.name);
        name.setText(icd.getCode());

        TextView label = findViewById(R.id.label);
        label.setText(icd.getLabel());

        practPhysicView = findViewById(R.id.prax_physic_rec);
        practOccupationalView = findViewById(R.id.prax_ergo_rec);
        practLogopediaView = findViewById(R.id.prax_logop_rec);
        longPhysicView = findViewById(R.id.lang_physic_rec);
        longOccupationalView = findViewById(R.id.lang_ergo_rec);
        longLogopediaView = findViewById(R.id.lang_logop_rec);
        longDieteticView = findViewById(R.id.lang_dietetic_rec);

        initRecyclerView(practPhysicView);
        initRecyclerView(practOccupationalView);
        initRecyclerView(practLogopediaView);
        initRecyclerView(longPhysicView);
        initRecyclerView(longOccupationalView);
        initRecyclerView(longLogopediaView);
        initRecyclerView(longDieteticView);

        fillData();
    }

    //initialize practice and long term recycler views
    private void initRecyclerView(RecyclerView view) {
        // Fixed size lets the list skip relayout of its own bounds when its content changes.
        view.setHasFixedSize(true);
        view.setLayoutManager(new LinearLayoutManager(this));
        // Without nested scrolling, the list does not take part in scrolling coordinated with a
        // scrolling parent.
        view.setNestedScrollingEnabled(false);
    }

    //initialize back button
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The ICD code is put into the prescription string resource as its format argument.
            actionBar.setTitle(String.format(getString(R.string.prescrition), icd.getCode()));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    //close activity on click on back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports the id android.R.id.home; finishing returns to the previous screen,
        // and returning true marks the event handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //returns a map<therapy type, recommendation list> for containing the data
    private Map<Key.TherapyType, List<Recommendation>> getTherapyTypeMap() {
        // Each call builds a fresh map with an empty list for all four therapy types, so lookups
        // for these types never return null. Practice and long-term groups get separate lists
        // because fillData calls this twice.
        Map<Key.TherapyType, List<Recommendation>> recommendationMap = new HashMap<>();
        recommendationMap.put(Key.TherapyType.Physical, new ArrayList<>());
        recommendationMap.put(Key.TherapyType.Occupational, new ArrayList<>());
        recommendationMap.put(Key.TherapyType.Logopedia, new ArrayList<>());
        recommendationMap.put(Key.TherapyType.Dietetic, new ArrayList<>());
        return recommendationMap;
    }

    //sets data to the recycler view adapter
    private void fillData() {
        // The recommendations come unsorted from the data layer, and their order is kept in every
        // list.
        List<Recommendation> fixedIcdRecommendation = ((AzhApplication) getApplication()).getData().getRecommendationsByIcd(icd);

        //format list for practice RV and long term RV
        Map<Recommendation.Type, Map<Key.TherapyType, List<Recommendation>>> dataList = new HashMap<>();
        Map<Key.TherapyType, List<Recommendation>> practicList = getTherapyTypeMap();
        Map<Key.TherapyType, List<Recommendation>> longList = getTherapyTypeMap();
        dataList.put(Recommendation.Type.Practice, practicList);
        dataList.put(Recommendation.Type.LongTerm, longList);

        // A recommendation is added once per distinct therapy type among its keys. With keys
        // Physical, Physical, Logopedia it lands once in Physical and once in Logopedia, because
        // contains rejects the second Physical. getType must be Practice or LongTerm, or the outer
        // get returns null.
        for (Recommendation recommendation : fixedIcdRecommendation) {
            for (Key key : recommendation.getKeys()) {
                if (!dataList.get(recommendation.getType()).get(key.getTherapyType()).contains(recommendation))
                    dataList.get(recommendation.getType()).get(key.getTherapyType()).add(recommendation);
            }
        }

        //set adapter to the different RV (@param list, @param therapyType)
        practPhysicView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.Practice).get(Key.TherapyType.Physical), Key.TherapyType.Physical));
        practOccupationalView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.Practice).get(Key.TherapyType.Occupational), Key.TherapyType.Occupational));
        practLogopediaView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.Practice).get(Key.TherapyType.Logopedia), Key.TherapyType.Logopedia));

        // Long-term lists use the LongTerm group, which alone also feeds a dietetic view.
        longPhysicView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.LongTerm).get(Key.TherapyType.Physical), Key.TherapyType.Physical));
        longOccupationalView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.LongTerm).get(Key.TherapyType.Occupational), Key.TherapyType.Occupational));
        longLogopediaView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.LongTerm).get(Key.TherapyType.Logopedia), Key.TherapyType.Logopedia));
        longDieteticView.setAdapter(new RecommendationAdapter(dataList.get(Recommendation.Type.LongTerm).get(Key.TherapyType.Dietetic), Key.TherapyType.Dietetic));
    }
}
