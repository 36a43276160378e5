/*
 * Shows the details of one key, looked up by the value passed in the KEY intent extra, and lists
 * the codes of its recommendations split into practice codes and long-term codes. onCreate loads
 * the key before setUpActionBar and fillData, which both read it. fillData walks the
 * recommendations in order and may fold earlier practice entries for the same ICD code into one
 * combined entry through removeAndCombineHintRelations.
 */
package de.bramevex.azh.ui.tabs.keyindication;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.bramevex.azh.R;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyDetailsActivity extends AppCompatActivity {

    /**
     * Extra name under which callers pass the key's value, later resolved with getKeyByValue.
     */
    public static final String KEY = "key_code";

    private Key key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_key_details);

        final Bundle extras = getIntent().getExtras();
        // The launching intent is expected to carry the KEY extra; everything shown below comes
        // from the key looked up with it.
        final String keyCode = extras.getString(KEY);

        key = ((AzhApplication) getApplication()).getData().getKeyByValue(keyCode);

        setUpActionBar();

        ((TextView) findViewById(R.id.name)).setText(key.getValue());
        ((TextView) findViewById(R.id.label)).setText(key.getIndication());

        fillData();
    }

    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The title resource is a format pattern that receives the key value.
            actionBar.setTitle(String.format(getString(R.string.prescrition), key.getValue()));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The Up arrow just closes this activity, returning to whatever started it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void fillData() {
        List<Recommendation> recommendations = ((AzhApplication) getApplication()).getData().getRecommendationsByKey(key);

        List<String> arztCodes = new ArrayList<>();
        List<String> patientCodes = new ArrayList<>();

        for (Recommendation recommendation : recommendations) {
            // A recommendation without an ICD but with a hint contributes the hint text itself;
            // Practice ones go to the practice list, LongTerm ones to the long-term list, other
            // types are dropped.
            if (recommendation.getIcd() == null && !recommendation.getHint().isEmpty()) {
                if (recommendation.getType() == Recommendation.Type.Practice) {
                    arztCodes.add(recommendation.getHint());
                } else if (recommendation.getType() == Recommendation.Type.LongTerm) {
                    patientCodes.add(recommendation.getHint());
                }
            } else {
                if (recommendation.getType() == Recommendation.Type.Practice) {
                    // With a hint relation, earlier practice entries starting with the same ICD
                    // code are removed and their relations appended after this one's; e.g. an
                    // earlier "A10 (i.V.m. B20)" and a hint relation R leave "A10 (R, B20)". Only
                    // entries already in the list are merged, so the recommendation order matters.
                    if (!recommendation.getHintRelation().isEmpty()) {
                        String hintRelation = removeAndCombineHintRelations(arztCodes, recommendation.getIcd().getCode());
                        if (!hintRelation.isEmpty()) {
                            hintRelation = recommendation.getHintRelation() + ", " + hintRelation;
                        } else {
                            hintRelation = recommendation.getHintRelation();
                        }
                        arztCodes.add(String.format("%s (%s)", recommendation.getIcd().getCode(),
                                hintRelation));
                    } else {
                        arztCodes.add(recommendation.getIcd().getCode());
                    }
                } else if (recommendation.getType() == Recommendation.Type.LongTerm) {
                    patientCodes.add(recommendation.getIcd().getCode());
                }
            }
        }

        // Utils.joinCodes turns each list into one displayed text.
        TextView practiceCodes = findViewById(R.id.practice_codes);
        practiceCodes.setText(Utils.joinCodes(arztCodes));

        TextView longTermCodes = findViewById(R.id.long_term_codes);
        longTermCodes.setText(Utils.joinCodes(patientCodes));
    }

    /**
     * Removes from codes every entry that starts with icdCode and returns the text inside each
     * removed entry's "(i.V.m. ...)" group, joined with ", " in list order; entries without that
     * group are still removed but add nothing, and "" comes back when nothing matches.
     */
    private String removeAndCombineHintRelations(List<String> codes, String icdCode) {
        Iterator<String> iterator = codes.iterator();
        String hintRelation = "";
        while (iterator.hasNext()) {
            String currentCode = iterator.next();
            if (currentCode.startsWith(icdCode)) {
                // The lazy group ends at the first closing parenthesis, and find is called once,
                // so only the first such group of each entry is taken.
                Pattern pattern = Pattern.compile("\\(i\\.V\\.m\\. (.*?)\\)");
                Matcher matcher = pattern.matcher(currentCode);
                if (matcher.find()) {
                    if (hintRelation.isEmpty()) {
                        hintRelation = matcher.group(1);
                    } else {
                        hintRelation = hintRelation + ", " + matcher.group(1);
                    }
                }
                iterator.remove();
            }
        }
        return hintRelation;
    }
}
