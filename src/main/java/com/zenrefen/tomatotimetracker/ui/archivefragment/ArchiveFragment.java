/*
 * Shows archived plans in a two-column staggered grid. onCreateView builds the list with an empty
 * adapter. loadArchives then reads archived plans from the database on a worker thread and hands
 * them to the adapter on the UI thread.
 */
package com.zenrefen.tomatotimetracker.ui.archivefragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.archive.ArchivePlanAdapter;

import com.zenrefen.tomatotimetracker.R;
import com.zenrefen.tomatotimetracker.database.AppDatabase;

import java.util.List;

public class ArchiveFragment extends Fragment {
    public View rootView;
    public ArchivePlanAdapter adapter;
    /**
     * Requires adapter to be set already, because the UI-thread callback writes into it;
     * onCreateView creates the adapter before calling this.
     */
    public void loadArchives(){
        // Taken once here, since the fragment may be detached before the query returns.
        final FragmentActivity activity = requireActivity();
        // The query runs off the main thread, and the result is applied back on the UI thread,
        // where views may be touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List archivedPlans = AppDatabase.getDatabase(activity).getPlanDao().getArchivedPlans();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is replaced rather than merged, so calling this again
                        // refreshes the grid.
                        adapter.plans = archivedPlans;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_archive, container, false);


        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        StaggeredGridLayoutManager sgl = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sgl);

        adapter = new ArchivePlanAdapter();
        recyclerView.setAdapter(adapter);

        loadArchives();

        return rootView;
    }
}
