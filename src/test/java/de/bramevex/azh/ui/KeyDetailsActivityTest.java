/*
 * Builds a DataStorage with one key and five Practice recommendations and installs it on the
 * application. It then opens KeyDetailsActivity for that key through the intent extra and compares
 * the text of its practice and long-term code views. The expected strings fix how repeated codes,
 * relations and ICD-less hints are merged.
 */
package de.bramevex.azh.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import de.bramevex.azh.R;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;
import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.ui.tabs.keyindication.KeyDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyDetailsActivityTest {

    /**
     * Every recommendation in this test links to this single key, so all of them belong on its
     * details screen.
     */
    private final Key key = new Key("K1", "Indikation");
    private final List<Recommendation> recommendations = new ArrayList<>();

    /**
     * Appends a recommendation for icd with the given type and relation, linked to key; call order
     * is list order, which the expected text depends on.
     */
    private void add(Icd icd, Recommendation.Type type, String relation) {
        Recommendation recommendation = new Recommendation(icd);
        recommendation.setType(type);
        recommendation.setSpecialHintRelation(relation);
        recommendation.setKeys(Collections.singletonList(key));
        recommendations.add(recommendation);
    }

    @Test
    public void laterRelationsReplaceAndMergeEarlierEntriesOfTheCode() {
        // A10 is added three times: with an empty relation, then "i.V.m. B1", then "i.V.m. B2".
        // A11 follows with no relation.
        Icd a10 = new Icd("A10", "A"), a11 = new Icd("A11", "B");
        add(a10, Recommendation.Type.Practice, "");
        add(a10, Recommendation.Type.Practice, "i.V.m. B1");
        add(a10, Recommendation.Type.Practice, "i.V.m. B2");
        add(a11, Recommendation.Type.Practice, "");
        // This note has the key but no ICD, so it adds no code; its hint "Hinweis" is expected on
        // its own line after the codes.
        Recommendation note = new Recommendation(Collections.singletonList(key));
        note.setType(Recommendation.Type.Practice);
        note.setHint("Hinweis");
        recommendations.add(note);
        DataStorage data = new DataStorage();
        data.setKeys(Collections.singletonList(key));
        data.setRecommendations(recommendations);
        ((AzhApplication) RuntimeEnvironment.getApplication()).setData(data);

        // The extra is lower-case "k1" while the key is "K1", so the screen's key lookup must
        // ignore case.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KeyDetailsActivity.class)
                .putExtra(KeyDetailsActivity.KEY, "k1");
        Activity details = Robolectric.buildActivity(KeyDetailsActivity.class, intent).setup().get();

        // A10 appears once, with the later relation B2 before B1 and the empty relation leaving no
        // trace; A10 and A11 share a line because both start with "A".
        assertEquals("A10 (i.V.m. B2, B1) / A11\nHinweis",
                ((TextView) details.findViewById(R.id.practice_codes)).getText().toString());
        // No recommendation is LongTerm, so that view shows the placeholder "-".
        assertEquals("-", ((TextView) details.findViewById(R.id.long_term_codes)).getText().toString());
    }
}
