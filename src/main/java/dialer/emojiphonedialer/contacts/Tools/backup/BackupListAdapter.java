/*
 * Binds each BackupData to a row that shows the backup time, file size and contact count, with a
 * checkbox and a tappable layout. The list passed in is held by reference, so checkbox changes
 * write straight into the caller's entries and the caller can refill it in place before notifying.
 * After each such write the single static checkListener is told, which lets the hosting screen
 * react to the selection. Tapping a row opens BackupRestoreActivity for that backup's file.
 */
package dialer.emojiphonedialer.contacts.Tools.backup;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dialer.emojiphonedialer.contacts.Model.BackupData;
import dialer.emojiphonedialer.contacts.R;
import dialer.emojiphonedialer.contacts.Tools.BackupRestoreActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class BackupListAdapter extends RecyclerView.Adapter {

    Activity activity;
    public ArrayList<BackupData> backups;

    /**
     * Static, so one listener is shared by all instances and set through setCheckListener rather
     * than the constructor.
     */
    private static BackupCheckListener checkListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createHolder is the only place holders are made for this adapter.
        bindBackupItem((BackupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BackupListAdapter(Activity activity, ArrayList<BackupData> backups) {
        this.backups = backups;
        this.activity = activity;
    }

    public static void setCheckListener(BackupCheckListener listener) {
        BackupListAdapter.checkListener = listener;
    }

    public BackupViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        return new BackupViewHolder(view);
    }

    /**
     * position is captured by both listeners, so they act on the entry that was at this position
     * when the row was last bound.
     */
    public void bindBackupItem(BackupViewHolder holder, final int position) {

        // Setting time of backup
        Calendar calendar = Calendar.getInstance();
        // The time is stored as a string of epoch milliseconds; Long.parseLong throws
        // NumberFormatException if it is not a whole number.
        calendar.setTimeInMillis(Long.parseLong(backups.get(position).getTimeInMillies()));
        // Pattern gives abbreviated month, a comma, two-digit day and year, then 12-hour hour and
        // minute with the AM/PM marker, in the default locale.
        SimpleDateFormat formatDate = new SimpleDateFormat("MMM, dd yyyy  hh:mm aa");
        final String formatedDate = formatDate.format(calendar.getTime());
        holder.timeText.setText(formatedDate);

        // Setting file size
        holder.sizeText.setText(backups.get(position).getFileSize() + " Kb");

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "backupTime" carries the already formatted display string, not the millisecond
                // value.
                Intent intent = new Intent(activity, BackupRestoreActivity.class);
                intent.putExtra("fileName", backups.get(position).getFileName());
                intent.putExtra("backupTime", formatedDate);
                activity.startActivity(intent);
            }
        });

        holder.backupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                backups.get(position).setChecked(isChecked);

                if (checkListener != null){
                    checkListener.onSelectionChanged();
                }
            }
        });
        // Set after the row's own listener, so a recycled row does not write another entry.
        holder.backupCheckBox.setChecked(backups.get(position).isChecked());

        holder.summaryText.setText("Full backup (" + backups.get(position).getTotalContacts() + ")");
    }

    public interface BackupCheckListener {
        public void onSelectionChanged();
    }

    class BackupViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        ImageView accountImage;
        AppCompatCheckBox backupCheckBox;
        TextView summaryText, timeText, sizeText;


        public BackupViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.mainLayout);
            accountImage = itemView.findViewById(R.id.imgAccount);
            backupCheckBox = itemView.findViewById(R.id.chkBackup);
            summaryText = itemView.findViewById(R.id.txtBackup);
            timeText = itemView.findViewById(R.id.txtTimeOfBackup);
            sizeText = itemView.findViewById(R.id.txtFileSize);

        }
    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so refilling that list in place and
        // notifying shows the new contents.
        return backups.size();
    }
}
