package de.bramevex.azh.app;

import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class will keep all diagnose data together
 */
public class DataStorage implements Serializable {

    public static final String FILE_NAME = "azh_data";

    /**
     * List of all ICDs (diagnoses)
     */
    private List<Icd> icds = new ArrayList<>();

    /**
     * List of all Keys
     */
    private List<Key> keys = new ArrayList<>();

    /**
     * List of all Recommendations
     */
    private List<Recommendation> recommendations = new ArrayList<>();


    public List<Icd> getIcds() {
        return icds;
    }

    public void setIcds(List<Icd> icds) {
        this.icds = icds;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public void setKeys(List<Key> keys) {
        this.keys = keys;
    }

    /**
     * Returns ICD by given code
     * if none found, function returns null
     * @param code ICD10 code
     * @return found ICD or null
     */
    public Icd getIcdByCode(String code) {

        // Both sides go through replaceLastSpecialSymbol, so codes that differ only in that last
        // symbol match. The first match in list order wins.
        String codeToCompare = Utils.replaceLastSpecialSymbol(code);

        //compare codes with their last special symbol replaced
        for (final Icd icd : icds) {
            if (Utils.replaceLastSpecialSymbol(icd.getCode()).equals(codeToCompare)) {
                return icd;
            }
        }

        return null;
    }

    /**
     * Returns Key by given value
     * if none found, function returns null
     * @param value Key
     * @return found Key or null
     */
    public Key getKeyByValue(String value) {

        // The input is trimmed and upper-cased, and key values are upper-cased before comparing.
        // Sub-keys are compared as stored, so one matches only if it is stored upper-case without
        // surrounding spaces.
        value = value.trim().toUpperCase();

        //Find proper key if there is any
        for (Key key : keys) {
            if (key.getValue().toUpperCase().equals(value)) {
                return key;
            }

            for (String subkey : key.getSubKeys()) {
                if (subkey.equals(value)) {
                    return key;
                }
            }
        }

        return null;
    }


    public List<Recommendation> getRecommendations() {
        return recommendations;
    }

    /**
     * Returns a new list on each call, empty when nothing matches. Recommendations with a null ICD
     * are skipped.
     */
    public List<Recommendation> getRecommendationsByIcd(Icd icd) {

        List<Recommendation> list = new ArrayList<>();

        for (Recommendation recommendation : recommendations) {
            if (recommendation.getIcd() != null && recommendation.getIcd().equals(icd)) {
                list.add(recommendation);
            }
        }

        return list;
    }

    /**
     * Unlike the ICD lookup, this also returns recommendations that have no ICD.
     */
    public List<Recommendation> getRecommendationsByKey(Key key) {

        List<Recommendation> list = new ArrayList<>();

        for (Recommendation recommendation : recommendations) {
            if (recommendation.getKeys().contains(key)) {
                list.add(recommendation);
            }
        }

        return list;
    }

    public List<Recommendation> getRecommendationsByIcdAndKey(Icd icd, Key key) {

        List<Recommendation> list = new ArrayList<>();

        for (Recommendation recommendation : recommendations) {
            if (recommendation.getIcd() != null && recommendation.getIcd().equals(icd) && recommendation.getKeys().contains(key)) {
                list.add(recommendation);
            }
        }

        return list;
    }

    public void setRecommendations(List<Recommendation> recommendations) {
        this.recommendations = recommendations;
    }
}
