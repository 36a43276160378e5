/*
 * Checks DataStorage lookups against a small fixture rebuilt before each test: two ICDs, two keys
 * and two recommendations, one tied to G35.- and one with keys only. ICD codes are matched after
 * case and trailing symbols are normalised. Keys are matched by trimmed value or by sub-key.
 * Recommendations are matched by ICD, by key, or by both.
 */
package de.bramevex.azh.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class DataStorageTest {

    private final DataStorage data = new DataStorage();
    private final Icd g35 = new Icd("G35.-", "Multiple Sklerose");
    private final Key ws = new Key("WS", "Wirbelsäule");
    private final Key ex = new Key("EX", "Extremitäten");
    private final Recommendation withIcd = new Recommendation(g35);
    private final Recommendation withoutIcd = new Recommendation(Collections.singletonList(ex));

    @Before
    public void setUp() {
        // The "G3" entry comes before g35, so the "g35" lookup passes only if the match does not
        // stop at a code that merely begins the query.
        data.setIcds(Arrays.asList(new Icd("G3", "Andere"), g35));
        // The sub-key "2101" is what lets keyLookupByValueOrSubKey resolve that number back to ex.
        ex.getSubKeys().add("2101");
        data.setKeys(Arrays.asList(ex, ws));
        // withIcd carries only ex, which is why pairing g35 with ws yields an empty list.
        withIcd.setKeys(Collections.singletonList(ex));
        data.setRecommendations(Arrays.asList(withIcd, withoutIcd));
    }

    @Test
    public void icdLookupIgnoresTrailingSpecialSymbolsAndCase() {
        assertSame(g35, data.getIcdByCode("g35"));
        assertSame(g35, data.getIcdByCode("G35.-"));
        assertNull(data.getIcdByCode("G36"));
    }

    @Test
    public void keyLookupByValueOrSubKey() {
        assertSame(ex, data.getKeyByValue(" ex "));
        assertSame(ex, data.getKeyByValue("2101"));
        // "21" is only a prefix of the sub-key "2101" and must give null, so sub-keys match as
        // whole values.
        assertNull(data.getKeyByValue("21"));
    }

    @Test
    public void recommendationsWithoutIcdAreFoundByKeyOnly() {
        // withoutIcd has no ICD yet is still found by key, after withIcd in list order.
        assertEquals(Arrays.asList(withIcd, withoutIcd), data.getRecommendationsByKey(ex));
        assertEquals(Collections.singletonList(withIcd), data.getRecommendationsByIcd(g35));
        assertEquals(Collections.singletonList(withIcd), data.getRecommendationsByIcdAndKey(g35, ex));
        assertTrue(data.getRecommendationsByIcdAndKey(g35, ws).isEmpty());
    }
}
