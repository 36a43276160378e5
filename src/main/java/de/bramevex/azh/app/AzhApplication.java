package de.bramevex.azh.app;

import android.app.Application;

import java.util.concurrent.atomic.AtomicReference;

public class AzhApplication extends Application {

    /**
     * This is a thread safe holder for data storage
     */
    private final AtomicReference<DataStorage> storageHolder = new AtomicReference<>();

    @Override
    public void onCreate() {
        super.onCreate();

        //creates initial storage object
        storageHolder.compareAndSet(null, new DataStorage());
    }

    public DataStorage getData() {
        return storageHolder.get();
    }

    public void setData(DataStorage data) {
        // The swap happens only if the holder still holds the object getData() just returned;
        // otherwise the new data is not stored.
        storageHolder.compareAndSet(getData(), data);
    }
}
