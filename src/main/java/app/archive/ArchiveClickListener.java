package app.archive;

import android.view.View;

import b.y.z;

import com.zenrefen.tomatotimetracker.R;

public class ArchiveClickListener implements View.OnClickListener {

    public ArchiveClickListener(ArchivePlanAdapter adapter){
    }
    @Override
    public void onClick(View view) {
        z.o(view.getContext().
                getString(R.string.archive_cannot_execute));
    }
}
