/*
 * Holds two Robolectric entry points that are run by hand. One starts the app, renders its window
 * into a PNG and prints the loaded ICD list. The other regenerates the data file from the CSV
 * tables and copies it over the shipped asset. startApp is shared by the test classes as the one
 * way to get a started activity whose data load has finished.
 */
package de.bramevex.azh;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import de.bramevex.azh.app.AzhApplication;
import de.bramevex.azh.app.DataStorage;
import de.bramevex.azh.csv.CsvHelper;
import de.bramevex.azh.model.Icd;
import de.bramevex.azh.ui.tabs.DiagnoseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Starts the app under Robolectric, its host here (surefire's patterns skip this class):
 * mvn -q test -Dtest=AzhStart#start saves target/screenshot.png and prints the ICD rows;
 * mvn -q test -Dtest=AzhStart#rebuildData rewrites src/main/assets/azh_data from the CSV tables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AzhStart {

    /** Starts the app as its launcher does and lets the data load finish. */
    public static DiagnoseActivity startApp() {
        // Sends AsyncTask work to a paused executor, so the data load started in onCreate waits
        // until runAll instead of running on its own thread.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // setup drives the activity through create, start and resume, which starts the load and
        // shows the progress dialog.
        DiagnoseActivity activity = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        // Runs the queued background work; idling the main looper then delivers the task's results
        // on the UI thread.
        executor.runAll();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        DiagnoseActivity activity = startApp();

        View decor = activity.getWindow().getDecorView();
        // Ends running drawable transitions so the capture shows their final states.
        decor.jumpDrawablesToCurrentState();
        // Sized from the laid-out decor view; the NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ListView icdList = activity.findViewById(R.id.icd_list);
        for (int i = 0; i < icdList.getCount(); i++) {
            // The ICD list's items are Icd objects, so each row's code and label can be printed
            // directly.
            Icd icd = (Icd) icdList.getItemAtPosition(i);
            System.out.println(icd.getCode() + "  " + icd.getLabel());
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    @Test
    public void rebuildData() throws Exception {
        DiagnoseActivity activity = startApp();
        ((AzhApplication) activity.getApplication()).setData(new DataStorage());

        // Runs after the application's storage has been replaced by a new empty DataStorage.
        CsvHelper.generateSerializableDataStorage(activity);

        // Takes the generated file from the external storage directory and copies it over the
        // asset of the same name.
        File written = new File(Environment.getExternalStorageDirectory(), DataStorage.FILE_NAME);
        Files.copy(written.toPath(), Paths.get("src/main/assets", DataStorage.FILE_NAME), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Rebuilt src/main/assets/" + DataStorage.FILE_NAME + " from the CSV tables");
    }
}
