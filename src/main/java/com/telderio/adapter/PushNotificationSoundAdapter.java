/*
 * Lists notification sounds as checkable rows, each with a play button that passes the matching
 * file name to TonesVibrationsMgr. Display names and file names come from two lists read by the
 * same index, so both must have the same length and order. The row whose display name equals
 * selectedSound, ignoring case, is checked.
 */
package com.telderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.telderio.R;
import com.telderio.ui.helpers.StringUtils;
import com.telderio.ui.managers.TonesVibrationsMgr;

import java.util.List;

public class PushNotificationSoundAdapter extends BaseAdapter {
    private FragmentActivity context;
    /**
     * Set by each instance's constructor.
     */
    private LayoutInflater inflater;
    private View view;

    private List<String> notificationSoundList;

    private List<String> soundFileNames;

    /**
     * Compared with display names, not file names; a null or blank value becomes "Default" on the
     * first bind.
     */
    private String selectedSound;


    public PushNotificationSoundAdapter(FragmentActivity activity,
                         List<String> soundsList, List<String> soundFileName, String selectedSoundFile) {
        this.context = activity;
        this.notificationSoundList = soundsList;
        this.soundFileNames = soundFileName;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedSound=selectedSoundFile;
    }


    @Override
    public int getCount() {
        return notificationSoundList.size();
    }

    @Override
    public Object getItem(int i) {
        return notificationSoundList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewHolder {
        private CheckedTextView chkPushSound;
        private ImageView imagePlay;
        private ImageView imagePause;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        view = convertView;
        ViewHolder viewHolder;
        // Inflates and caches child views only for a new row; recycled rows reuse the holder in
        // their tag.
        if (view == null) {
            view = inflater.inflate(R.layout.push_notification_item, null);
            viewHolder = new ViewHolder();
            viewHolder.chkPushSound = (CheckedTextView) view
                    .findViewById(R.id.selected);
            viewHolder.imagePlay = (ImageView) view
                    .findViewById(R.id.img_play);
            viewHolder.imagePause = (ImageView) view
                    .findViewById(R.id.img_pause);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final String soundFileName = notificationSoundList.get(i);

        final String fileName = soundFileNames.get(i);

        viewHolder.imagePlay.setTag(soundFileName);

        // A new listener is set on every bind so that a recycled row plays the file of the entry
        // it now shows.
        viewHolder.imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TonesVibrationsMgr.get().playSelectedTone(fileName, view);
            }
        });

        // The substitution is written back to the field, so it holds for every later row.
        if (selectedSound == null || selectedSound.trim().length() <= 0)
            selectedSound = "Default";

        viewHolder.chkPushSound.setText(soundFileName);
        viewHolder.chkPushSound.setTag(i);
        // Always true after the line above. Unchecking is needed as well because a recycled row
        // may still be checked from an earlier entry.
        if (StringUtils.isNotEmpty(selectedSound)) {
            if (selectedSound.equalsIgnoreCase(soundFileName))
                viewHolder.chkPushSound.setChecked(true);
            else
                viewHolder.chkPushSound.setChecked(false);
        }
        return view;
    }
}
