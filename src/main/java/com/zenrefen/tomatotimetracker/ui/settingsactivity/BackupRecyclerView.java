/*
 * Shows backup zip files found through the device media store as a list, with a progress row at
 * the top and a file-chooser row at the bottom. The constructor seeds the adapter with two null
 * placeholders, shows them, and starts a BackupLoader on a new thread, handing it this view and
 * the adapter. queryBackupFiles turns every media-store row whose path ends in the fixed backup
 * file name into a BackupFileItem holding title, path and formatted modification time. Taps reach
 * selectListener as either a file path or a fixed marker string from the chooser row.
 */
package com.zenrefen.tomatotimetracker.ui.settingsactivity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrefen.tomatotimetracker.R;

import app.base.ui.backup.BackupFileItem;
import app.base.ui.backup.BackupLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupRecyclerView extends RecyclerView {

    public BackupRecyclerView(@NonNull Context context) {
        super(context);

        setLayoutManager(new LinearLayoutManager(getContext()));
        FileListAdapter adapter = new FileListAdapter();
        // The two nulls render as placeholders: position 0 becomes the progress row (type 1) and
        // the last position becomes the chooser row (type 2).
        adapter.files.add(null);
        adapter.files.add(null);
        adapter.notifyDataSetChanged();
        setAdapter(adapter);

        // The loader gets both this view and the adapter, whose public files list is what the rows
        // are bound from.
        new Thread(new BackupLoader(this, adapter)).start();
    }

    public final List<BackupFileItem> queryBackupFiles(){
        List<BackupFileItem> backupFiles = new ArrayList<>();

        Uri collection = MediaStore.Files.getContentUri("external");

        // The LIKE pattern has a leading wildcard only, so any path in any folder that ends in the
        // backup file name matches; a null projection asks for all columns.
        Cursor cursor = getContext().getContentResolver().query(
                collection,
                null,
                MediaStore.Files.FileColumns.DATA + " LIKE '%" + "时间记录软件的备份数据.zip" + "'",
                null,
                MediaStore.Images.ImageColumns.BUCKET_ID
        );

        // A null cursor yields an empty list instead of an exception.
        if(cursor == null) {
            return backupFiles;
        }

        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
        while (cursor.moveToNext()) {
            String title = cursor.getString(nameColumn);
            String path = cursor.getString(pathColumn);
            // DATE_MODIFIED holds seconds since the epoch, and the 1000L factor widens the int to
            // long before multiplying, so 2,000,000,000 s becomes 2,000,000,000,000 ms without int
            // overflow; it is then formatted as year-month-day hour:minute in the default time
            // zone.
            String date = sdf.format(new Date(cursor.getInt(dateTakenColumn)*1000L));
            BackupFileItem item = new BackupFileItem(title, path, date);
            backupFiles.add(item);
        }
        cursor.close();

        return backupFiles;
    }

    public class FileListAdapter extends Adapter<ViewHolder> {
        public List<BackupFileItem> files = new ArrayList<>();

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View types come from getItemViewType: 1 inflates the progress row, 2 inflates the
            // chooser row, and anything else inflates a file row.
            if(viewType==1){
                return new ProgressViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_progress, parent, false));
            }else
            if(viewType==2){
                return new FileChooserViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_backup_file_from_filechooser, parent, false));
            }else{
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_file, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            BackupFileItem item = files.get(position);
            // Only real items in a file row are bound, and a null title returns before any text or
            // click listener is set.
            if(item!=null&&(holder instanceof FileViewHolder)){

                String fileName = item.title;
                if(fileName==null){
                    return;
                }

                FileViewHolder h = ((FileViewHolder) holder);
                h.nameView.setText(fileName);
                h.subMsgView.setText(item.path + "\n" + item.date);
                // selectListener is read when the tap happens, so a listener set after binding
                // still receives the path.
                h.importView.setOnClickListener(v -> {
                    if(selectListener!=null){
                        selectListener.onSelected(item.path);
                    }
                });
            }else if(item==null&&position==getItemCount()-1){
                // The trailing placeholder opens the file manager
                holder.itemView.setOnClickListener(v -> {
                    // This row reports the fixed marker string rather than a file path, so
                    // listeners must tell the two apart; the progress row at position 0 gets no
                    // listener.
                    if(selectListener!=null){
                        selectListener.onSelected("去文件管理器");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        // Null entries are placeholders: the last one is the file chooser, the first one the progress row
        @Override
        public int getItemViewType(int position) {
            if(files.get(position)==null){
                // The last-position check runs first, so a list holding a single null shows only
                // the chooser row; nulls in the middle fall through to the file type.
                if(position==getItemCount()-1){
                    return 2;
                }else if(position==0){
                    return 1;
                }
            }
            return 3;
        }

        public class ProgressViewHolder extends ViewHolder {
            public ProgressViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        public class FileChooserViewHolder extends ViewHolder{
            public FileChooserViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up its three text views once, when the holder is created, so binding only has to
         * set text and listeners.
         */
        public class FileViewHolder extends ViewHolder{
            public final TextView nameView;
            public final TextView subMsgView;
            public final TextView importView;

            public FileViewHolder(@NonNull View itemView){
                super(itemView);
                nameView = itemView.findViewById(R.id.text_name);
                subMsgView = itemView.findViewById(R.id.text_sub_msg);
                importView = itemView.findViewById(R.id.text_import);
            }
        }
    }

    public interface BackupFileSelectListener{
        void onSelected(String filePath);
    }

    /**
     * While this is null, taps on either kind of row do nothing.
     */
    public BackupFileSelectListener selectListener;

    public void setSelectListener(BackupFileSelectListener l){
        this.selectListener = l;
    }
}
