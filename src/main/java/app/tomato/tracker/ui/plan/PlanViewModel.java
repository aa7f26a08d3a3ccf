/*
 * An empty ViewModel holding no state for the plan screen.
 */
package app.tomato.tracker.ui.plan;

import androidx.lifecycle.ViewModel;

public class PlanViewModel extends ViewModel {
}
