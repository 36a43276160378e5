/*
 * Provides static helpers for the app. Two of them serialize the application's DataStorage to a
 * file at the root of external storage and read a DataStorage back from bundled assets. Others
 * merge strings while skipping duplicates and group codes into lines by their first character. The
 * last two normalize typed codes by stripping trailing symbols.
 */
package de.bramevex.azh.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;

public class Utils {

    /**
     * context must be an Activity whose application is an AzhApplication, or the casts throw. An
     * existing file is overwritten. I/O errors are only printed, so the caller gets no signal of
     * failure.
     */
    public static void saveDataStorageToFile(Context context) {
        ObjectOutputStream output = null;
        FileOutputStream fileOutput = null;
        try {
            File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), DataStorage.FILE_NAME);
            fileOutput = new FileOutputStream(target);
            output = new ObjectOutputStream(fileOutput);
            AzhApplication application = (AzhApplication) ((Activity) context).getApplication();
            output.writeObject(application.getData());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The object stream is closed before the file stream it wraps.
                if (output != null) {
                    output.close();
                }
                if (fileOutput != null) {
                    fileOutput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null after any of the caught failures, which are only printed, so callers must
     * handle null.
     */
    public static DataStorage readDataStorageFromAssets(Context context) {
        InputStream assetStream = null;
        ObjectInputStream objectStream = null;
        try {
            assetStream = context.getAssets().open(DataStorage.FILE_NAME);
            objectStream = new ObjectInputStream(assetStream);
            // The finally block still closes both streams before this value is returned.
            return (DataStorage) objectStream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectStream != null) {
                    objectStream.close();
                }
                if (assetStream != null) {
                    assetStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Appends addition after connector plus a space unless addition is empty, or avoidDuplicate is
     * set and newString already contains it. For example, ("A, B", "B", true, ",") stays "A, B",
     * and ("A", "C", true, ",") gives "A, C". The containment check is by substring, so "A1" is
     * skipped when "A10" is present.
     */
    public static String combineString(String newString, String addition, boolean avoidDuplicate, String connector) {
        if (addition.isEmpty()) {
            return newString;
        } else if (newString.isEmpty()) {
            newString = addition;
        } else if (!avoidDuplicate || !newString.contains(addition)) {
            newString += connector + " " + addition;
        }
        return newString;
    }

    /**
     * Codes sharing the first character of the previous group are joined with " / ", and a code
     * starting differently begins a new line. For example, ["A1","A2","B3"] gives "A1 / A2\nB3".
     * An empty list gives "-".
     */
    public static String joinCodes(List<String> codes) {
        if(codes.isEmpty()) {
            return "-";
        }
        String nextCode;
        // The first code must not be empty, because substring(0, 1) needs at least one character.
        String lastCodeKey = codes.get(0).substring(0, 1);
        String fullCodeText = "";
        for (int i = 0; i < codes.size(); i++) {
            nextCode = codes.get(i);
            if (!nextCode.startsWith(lastCodeKey)) {
                fullCodeText += "\n" + nextCode;
                lastCodeKey = nextCode.substring(0, 1);
            } else {
                fullCodeText = Utils.combineString(fullCodeText, nextCode, true, " /");
            }
        }
        return fullCodeText;
    }

    /**
     * Trims, uppercases and removes any trailing run of '.', '-', '+', '!' or '*', e.g. " a01.-+ "
     * becomes "A01".
     */
    public static String replaceLastSpecialSymbol(String code) {
        code = code.trim().toUpperCase();
        while (code.endsWith("-") || code.endsWith("+")
                || code.endsWith("*")
                || code.endsWith("!")
                || code.endsWith(".")
                ) {
            code = code.replaceFirst("[\\.\\-\\+!\\*]+$", "");
        }
        return code;
    }

    /**
     * Removes surrounding whitespace and at most one trailing '-', so "A01--" becomes "A01-".
     */
    public static String trimCodeField(String text) {
        text = text.trim();
        if (text != null &&
                text.length() > 0 && text.charAt(text.length() - 1) == '-') {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

}
