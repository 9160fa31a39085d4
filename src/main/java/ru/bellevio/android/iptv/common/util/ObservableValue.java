/*
 * Holds one value and pushes it to observers. A newly added observer gets the current value at
 * once, but only after the first setValue, even if that value was null. Adding the same observer
 * twice has no effect.
 */
package ru.bellevio.android.iptv.common.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ObservableValue {

    private final List<Observer<Object>> observers = new CopyOnWriteArrayList<>();
    private Object value;
    private boolean initialized;

    @Nullable
    public Object getValue() {
        return value;
    }

    public void addObserver(@NonNull Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
            if (initialized) observer.onChanged(value);
        }
    }

    public void removeObserver(@NonNull Observer observer) {
        observers.remove(observer);
    }

    public void setValue(@Nullable Object value) {
        this.value = value;
        initialized = true;

        // Every set notifies all observers, even when the value is unchanged, and a copy lets
        // observers unregister during the loop.
        for (Observer<Object> observer : new ArrayList<>(observers)) {
            observer.onChanged(this.value);
        }
    }

}
