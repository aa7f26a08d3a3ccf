/*
 * An empty ViewModel; it holds no state for the timeline screen.
 */
package app.timeline.adapter;

import androidx.lifecycle.ViewModel;

public class TimeLineViewModel extends ViewModel {
}
