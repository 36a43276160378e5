/*
 * Builds the application's DataStorage from CSV assets and then writes it to a file through
 * Utils.saveDataStorageToFile. The steps run in a fixed order: ICDs, keys, recommendations that
 * resolve ICD codes and key values against the lists already loaded, hint-only recommendations
 * appended to that list, and finally catalogs that tag keys with a therapy type. Every step works
 * on the storage held by AzhApplication, so the context must be an Activity of that application. A
 * line with the wrong number of columns throws an AssertionError and stops the whole build.
 */
package de.bramevex.azh.csv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import de.bramevex.azh.R;
import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;
import de.bramevex.azh.model.Icd;
import de.bramevex.azh.model.Key;
import de.bramevex.azh.model.Recommendation;
import de.bramevex.azh.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This helper is responsible for translating CSV files into a serializable DataStorage
 */
public class CsvHelper {

    /**
     * ICDs and keys are appended to the storage's existing lists, while recommendations replace
     * the list, so a second run on filled storage duplicates ICDs and keys.
     */
    public static void generateSerializableDataStorage(Context context) {

        //start profiler
        long processStartTime = System.currentTimeMillis();
        Log.d("Profiler", "CSV parsing started " + processStartTime);

        parseIcds(context);

        long oldTime = System.currentTimeMillis();
        Log.d("Profiler", "ICDs are parsed in " + (oldTime - processStartTime) + "ms");

        parseKeys(context);

        long newTime = System.currentTimeMillis();
        Log.d("Profiler", "Keys are parsed in " + (newTime - oldTime) + "ms");
        oldTime = newTime;

        parseRecommendations(context);

        newTime = System.currentTimeMillis();
        Log.d("Profiler", "Recommendations are parsed in " + (newTime - oldTime) + "ms");
        oldTime = newTime;

        //now we extend recommendation list with recommendations with
        //no icd mapping
        parseRecommendationHintsWithoutIcdMapping(context);

        newTime = System.currentTimeMillis();
        Log.d("Profiler", "Recommendations are parsed in " + (newTime - oldTime) + "ms");
        oldTime = newTime;

        parseAllCatalogs(context);

        newTime = System.currentTimeMillis();
        Log.d("Profiler", "Catalogs are parsed in " + (newTime - oldTime) + "ms");

        //writing data storage to file
        Utils.saveDataStorageToFile(context);

        // newTime was last set after the catalogs, so this is the time spent writing the file.
        Log.d("Profiler", "File is written in " + (System.currentTimeMillis() - newTime) + "ms");
    }

    /**
     * Returns every line after the header line. On an IOException the trace is printed and the
     * lines read so far are returned, so a missing asset yields an empty list.
     */
    private static List<String> readFile (Context context, String filename) {

        List<String> result = new ArrayList<>();

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            is = context.getAssets().open(filename);
            // The asset bytes are decoded as Windows-1252, not the platform default charset.
            isr = new InputStreamReader(is, "CP1252");
            br = new BufferedReader(isr);

            String line;
            //skip first line with headers
            br.readLine();
            while ((line = br.readLine()) != null) {
                result.add(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // A failure while closing is only printed; the lines already read are still returned.
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Recommendations should be parsed and read after keys and icds
     */
    private static void parseIcds(Context context) {

        AzhApplication application = (AzhApplication) ((Activity) context).getApplication();
        List<Icd> icds = application.getData().getIcds();

        // The ICD file name comes from a string resource plus the ".csv" suffix.
        List<String> csv = readFile(context, application.getString(R.string.icds_table_name) + ".csv");
        for (String line : csv) {

            // Only columns 0 (code) and 1 (description) are used; the code is trimmed, the
            // description is not.
            String[] items = line.split(";", -1);

            // The limit -1 keeps trailing empty fields, so a line whose last column is empty
            // passes this check.
            if (items.length != 4) {
                throw new AssertionError("Profiler: ICD Line should contain 4 items: " + line);
            }

            Icd icd = new Icd(items[0].trim(), items[1]);
            icds.add(icd);
        }

        // Codes are ordered by String.compareTo, so "A09" sorts before "A1" because '0' is less
        // than '1'.
        Collections.sort(icds, new Comparator<Icd>() {
            @Override
            public int compare(Icd o1, Icd o2) {
                return o1.getCode().compareTo(o2.getCode());
            }
        });
    }
    /**
     * Recommendations should be parsed and read after keys and icds
     */
    private static void parseKeys(Context context) {

        DataStorage data = ((AzhApplication) ((Activity) context).getApplication()).getData();
        List<Key> keys = data.getKeys();

        List<String> csv = readFile(context, "HMK_Produktion.v1_2021.csv");
        for (String line : csv) {

            // Without a limit, trailing empty fields are dropped, so "AB1;Name;;" gives two items
            // and no subkeys, while "AB1;Name;;X" gives subkeys "" and "X".
            String[] items = line.split(";");
            // Lines with fewer than two columns are skipped silently.
            if (items.length > 1) {

                Key key = new Key(items[0].trim(), items[1].trim());

                if (items.length > 2) {
                    for (int i = 2; i < items.length; i++) {
                        // Subkeys are kept untrimmed and in their original case, and getKeyByValue
                        // compares them exactly against the trimmed, uppercased lookup value.
                        key.getSubKeys().add(items[i]);
                    }
                }
                keys.add(key);
            }
        }

        Collections.sort(keys, new Comparator<Key>() {
            @Override
            public int compare(Key o1, Key o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
    }

    /**
     * Recommendations should be parsed and read after keys and icds
     */
    private static void parseRecommendations(Context context) {

        DataStorage data = ((AzhApplication) ((Activity) context).getApplication()).getData();

        List<String> csv = readFile(context, "ICD10_PB_LH.csv");
        List<Recommendation> recommendations = new ArrayList<>();

        int unhandledCodesCount = 0;

        for (String line : csv) {

            //replace all ; and count them
            int count = line.length() - line.replace(";", "").length();
            // 40 semicolons mean 41 columns: code, two type flags, four hint columns and 34 key
            // columns from index 7 to 40.
            if (count != 40) {
                throw new AssertionError ("Profiler: line should contain 40 semicolons, has " + count + ": " + line);
            }
            // The limit -1 keeps trailing empty fields, so items always has 41 entries after the
            // check above.
            String[] items = line.split(";", -1);

            // Both sides have their last special symbol replaced before comparing, so the code
            // spellings in the two files need not match exactly.
            Icd icd = data.getIcdByCode(items[0]);

            if (icd == null) {
                Log.w("Parser", "Unhandled ICD " + items[0]);
                unhandledCodesCount++;
            }

            // Lines with an unknown ICD are counted for the summary warning and produce no
            // recommendation.
            if (icd == null) continue;

            Recommendation rec = new Recommendation(icd);

            //create one recommendation per line
            if (items[1].toUpperCase().equals("TRUE")) {
                rec.setType(Recommendation.Type.Practice);
            }

            // When both flags are "TRUE", LongTerm wins because it is set second; when neither is
            // set, no hint is read from the line.
            if (items[2].toUpperCase().equals("TRUE")) {
                rec.setType(Recommendation.Type.LongTerm);
            }

            // Practice reads its hint and special relation from columns 3 and 4, LongTerm from
            // columns 5 and 6.
            if (rec.getType() == Recommendation.Type.Practice) {
                rec.setHint(items[3]);
                rec.setSpecialHintRelation(items[4]);
            } else if (rec.getType() == Recommendation.Type.LongTerm) {
                rec.setHint(items[5]);
                rec.setSpecialHintRelation(items[6]);
            }

            final List<Key> foundKeys = new ArrayList<>();

            //now we parse keys from code
            for (int i =7; i < items.length; i++) {

                // Empty key columns are skipped.
                if (items[i].isEmpty()) continue;

                //lookup key
                Key key = data.getKeyByValue(items[i].trim());
                // The lookup matches a key value case-insensitively, or a subkey exactly.
                if (key == null) continue; // unknown keys are ignored

                //add this key for future comparison
                foundKeys.add(key);
            }

            // Key's natural order gives every recommendation its keys in the same order, whatever
            // the column order in the file.
            Collections.sort(foundKeys);
            rec.setKeys(foundKeys);

            recommendations.add(rec);
        }

        if (unhandledCodesCount > 0) {
            Log.w("Parser", "Total unhandled codes count: " + unhandledCodesCount);
        }

        // Sorting happens before the hint-only step, so the recommendations appended later stay
        // unsorted at the end, in file order.
        Collections.sort(recommendations);
        data.setRecommendations(recommendations);
    }

    /**
     * Just small hints without ICD mapping. Should be parsed after recommendations.
     * @param context activity
     */
    private static void parseRecommendationHintsWithoutIcdMapping(Context context) {

        DataStorage data = ((AzhApplication) ((Activity) context).getApplication()).getData();

        List<String> csv = readFile(context, "Recommendation_Notes_Without_ICD_Mapping.csv");

        for (String line : csv) {

            // Columns are key value, practice hint and long-term hint.
            String[] items = line.split(";", -1);

            if (items.length != 3) {
                throw new AssertionError("Profiler: Line should have 3 items");
            }

            // Lines with an empty key column, or with a key that is not found, add nothing.
            if (items[0].isEmpty()) {
                continue;
            }

            Key key = data.getKeyByValue(items[0]);
            if (key != null) {
                //we have the key, let's add practical recommendation
                if (!items[1].isEmpty()) {
                    // Each non-empty hint column becomes a separate recommendation that carries
                    // only this key.
                    final Recommendation recommendation = new Recommendation(Arrays.asList(key));
                    recommendation.setType(Recommendation.Type.Practice);
                    recommendation.setHint(items[1]);
                    data.getRecommendations().add(recommendation);
                }

                //let's add long term recommendation
                if (!items[2].isEmpty()) {
                    final Recommendation recommendation = new Recommendation(Arrays.asList(key));
                    recommendation.setType(Recommendation.Type.LongTerm);
                    recommendation.setHint(items[2]);
                    data.getRecommendations().add(recommendation);
                }
            }
        }
    }

    /**
     * Each trimmed, non-empty line after the header is looked up as a key value or subkey, and a
     * matching key gets the given therapy type; lines with no match are ignored.
     */
    private static void parseCatalog(Context context, String fileName, Key.TherapyType therapyType) {

        DataStorage data = ((AzhApplication) ((Activity) context).getApplication()).getData();

        List<String> csv = readFile(context, fileName);

        for (String str : csv) {

            str = str.trim();
            if (str.isEmpty()) continue;

            Key key = data.getKeyByValue(str);
            if (key != null) {
                key.setTherapyType(therapyType);
            }
        }
    }

    /**
     * A key listed in several catalogs keeps the type of the last one applied, so Dietetic
     * overrides Physical, which overrides Logopedia and Occupational.
     */
    private static void parseAllCatalogs(Context context) {

        parseCatalog(context, "HMK_Produktion.v1_2021_ET.csv", Key.TherapyType.Occupational);

        parseCatalog(context, "HMK_Produktion.v1_2021_LO.csv", Key.TherapyType.Logopedia);

        parseCatalog(context, "HMK_Produktion.v1_2021_PT.csv", Key.TherapyType.Physical);

        parseCatalog(context, "HMK_Produktion.v1_2021_Ern.csv", Key.TherapyType.Dietetic);
    }
}
