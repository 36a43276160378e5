package de.bramevex.azh.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import de.bramevex.azh.AzhStart;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CsvHelperTest {

    @Test
    public void tablesParseIntoStorage() {
        Activity activity = AzhStart.startApp();
        ((AzhApplication) activity.getApplication()).setData(new DataStorage());

        CsvHelper.generateSerializableDataStorage(activity);

        DataStorage data = ((AzhApplication) activity.getApplication()).getData();
        // CP1252 text
        assertEquals("Frühkindlicher Autismus", data.getIcdByCode("F84.0").getLabel());
        // catalogs give the therapy types
        assertEquals(Key.TherapyType.Occupational, data.getKeyByValue("SB1").getTherapyType());
        assertEquals(Key.TherapyType.Logopedia, data.getKeyByValue("SC1").getTherapyType());
        assertEquals(Key.TherapyType.Physical, data.getKeyByValue("WS").getTherapyType());
        assertEquals(Key.TherapyType.Dietetic, data.getKeyByValue("CF").getTherapyType());

        // the line with an unknown code is dropped; three notes without ICD follow the sorted lines
        List<Recommendation> all = data.getRecommendations();
        assertEquals(12, all.size());
        assertEquals("E84.0", all.get(0).getIcd().getCode());
        assertNull(all.get(9).getIcd());
        assertEquals("Bei Lymphödem ab Stadium II", all.get(10).getHint());
        assertEquals(Recommendation.Type.LongTerm, all.get(10).getType());
        // a note, like an ICD line, whose last column is empty is read too
        assertEquals("Nur bei gesicherter Diagnose", all.get(11).getHint());
        assertEquals(Recommendation.Type.Practice, all.get(11).getType());

        // a key named by its sub-key is found, an unknown key is skipped
        Recommendation gonarthrosis = data.getRecommendationsByIcd(data.getIcdByCode("M17.1")).get(0);
        assertEquals(Collections.singletonList(data.getKeyByValue("EX")), gonarthrosis.getKeys());

        // practice hint and relation, and long-term hint, come from their own columns
        Recommendation backPain = data.getRecommendationsByIcd(data.getIcdByCode("M54.5")).get(1);
        assertEquals(Recommendation.Type.Practice, backPain.getType());
        assertEquals("i.V.m. M54.4", backPain.getHintRelation());
        Recommendation stroke = data.getRecommendationsByIcd(data.getIcdByCode("I63.9")).get(0);
        assertEquals(Recommendation.Type.LongTerm, stroke.getType());
        assertEquals("Längstens 1 Jahr nach Akutereignis", stroke.getHint());
    }
}
