/*
 * Exposes one status string as read-only LiveData; nothing in this class ever sets a value, so
 * observers get no callback until one is posted.
 */
package app.core.common.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the Home screen's status text. HomeFragment observes it; until a value is set, the
 * fragment's own status text stands.
 */
public class HomeViewModel extends ViewModel {
    private final MutableLiveData<String> text = new MutableLiveData<>();

    public LiveData<String> getText() {
        return text;
    }
}
