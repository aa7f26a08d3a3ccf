/*
 * Keeps one observable string, set to a fixed placeholder text when the view model is created.
 */
package app.stats.chart;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    public MutableLiveData<String> text;

    public NotificationsViewModel() {
        text = new MutableLiveData<>();

        text.setValue("This is notifications fragment");
    }
}
