package app.ui.listener2;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities that are alive, so that a screen can close them all. */
public class ActivityStack {
    public static final ActivityStack INSTANCE = new ActivityStack();
    public static final List<Activity> activities = new ArrayList<>();

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
