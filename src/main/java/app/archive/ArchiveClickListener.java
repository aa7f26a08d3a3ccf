/*
 * Answers a plain tap on an archived plan item only with a toast from a string resource; no plan
 * is read or changed.
 */
package app.archive;

import android.view.View;

import toast.ToastUtil;

import com.zenrefen.tomatotimetracker.R;

public class ArchiveClickListener implements View.OnClickListener {

    public ArchiveClickListener(ArchivePlanAdapter adapter){
    }
    @Override
    public void onClick(View view) {
        ToastUtil.show(view.getContext().
                getString(R.string.archive_cannot_execute));
    }
}
