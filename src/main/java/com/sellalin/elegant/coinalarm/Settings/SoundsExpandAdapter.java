/*
 * Drives an expandable list with one header row showing the chosen alarm sound and one child row
 * per sound name from SettingsModel, each with a radio button and a play icon. The constructor
 * loads the names and saved index, and the radio listeners keep selected_index and selected_option
 * current, using the radioButtons cache to map a button back to its position. As group-click
 * listener it resizes the list view itself on expand and collapse. A single MediaPlayer is shared
 * by all rows' play icons. getSelectedIndex and getIsOptionChanged report the outcome, the latter
 * against the index read at construction.
 */
package com.sellalin.elegant.coinalarm.Settings;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellalin.elegant.coinalarm.R;
import com.sellalin.elegant.coinalarm.Utils.GFXUtils;

public class SoundsExpandAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private static final String TAG = "SoundsExpandAdapter";

    Context cntx;

    /**
     * The saved index must lie inside the sound list, or the array read below throws; radioButtons
     * gets one slot per child position.
     */
    public SoundsExpandAdapter(Context cntx) {
        this.cntx = cntx;

        menu_options = SettingsModel.getAlarmSoundsList();
        radioButtons = new CompoundButton[menu_options.length];

        selected_index = SettingsModel.getAlarmSoundIndex();
        // Kept unchanged afterwards so getIsOptionChanged can compare against the starting choice.
        old_selected_index = selected_index;
        selected_option = menu_options[selected_index];
    }


    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int i) {
        return menu_options.length;
    }

    @Override
    public Object getGroup(int i) {
        // The group object is the current selection's name, not a fixed title.
        return selected_option;
    }

    @Override
    public Object getChild(int i, int i1) {
        return menu_options[i1];
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    String[] menu_options;
    /**
     * Filled in getChildView; each slot holds the button most recently bound to that position and
     * stays null until that row is drawn.
     */
    CompoundButton[] radioButtons;
    String selected_option = "";
    int selected_index = 0;
    int old_selected_index = 0;
    /**
     * -1 means "not yet measured"; it is set once, on the first expand, and reused by every
     * collapse.
     */
    int group_collapse_height = -1;


    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.coin_expand_parent, parent, false);
        }

        TextView item_text = convertView.findViewById(R.id.expand_coin_parent_text);

        // The header follows selected_option, so a new radio pick appears here once the group view
        // is redrawn.
        item_text.setText(selected_option);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        final String child_title = (String) getChild(groupPosition, childPosition);
        if (child_title != null) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sounds_row, parent, false);
            }

            final RadioButton radioButton = convertView.findViewById(R.id.soundRadioButton);

            // A recycled button still carries its old row's listener: it is dropped before the
            // check state is set for this row, checked or not.
            radioButton.setOnCheckedChangeListener(null);
            radioButton.setChecked(selected_index == childPosition);

            // Lets onCheckedChanged turn the button object back into its position.
            radioButtons[childPosition] = radioButton;

            final ImageView soundImageView = convertView.findViewById(R.id.playSoundImageView);

            soundImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The previously pressed icon is reset to the play image before this row's
                    // sound is toggled.
                    if (oldPressedPlayButton != null)
                        oldPressedPlayButton.setBackgroundResource(R.drawable.play_button);
                    playSound(child_title, (ImageView) v);
                    oldPressedPlayButton = soundImageView;
                }
            });

            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Linear search over the cache; if one recycled button sits in two slots, the
                    // later index wins.
                    int button_index = -1;
                    for (int i = 0; i < radioButtons.length; i++) {
                        if (radioButtons[i] == buttonView) {
                            button_index = i;
                        }
                    }

                    if (button_index != -1 && button_index < radioButtons.length) {
                        if (selected_index != button_index) {
                            // Unchecking re-enters this listener for the old button, which briefly
                            // sets selected_index back to the old value; the assignment below then
                            // overwrites it. Example: picking 2 while 0 is selected ends with
                            // selected_index 2.
                            radioButtons[selected_index].setChecked(false);
                        }
                        selected_index = button_index;
                        selected_option = menu_options[selected_index];
                    }

                }
            });

            radioButton.setText(child_title);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Rows are not list-selectable; choosing happens only through the radio buttons.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


    @Override
    public boolean onGroupClick(final ExpandableListView listView, View view, final int groupPosition, long id) {
        // Returning true below stops the list's own expand handling, so expand and collapse happen
        // only through these two methods.
        if (!listView.isGroupExpanded(groupPosition)) {

            if (group_collapse_height == -1) {
                group_collapse_height = listView.getMeasuredHeight();
            }

            expandList(listView, groupPosition);
        } else {
            collapseList(listView, groupPosition);
        }
        return true;
    }

    public void collapseList(ExpandableListView listView, int groupPosition) {

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Restores the height recorded before the first expand.
        params.height = group_collapse_height;
        listView.collapseGroup(groupPosition);
        listView.collapseGroup(groupPosition);
    }

    public void expandList(ExpandableListView listView, int groupPosition) {
        int totalHeight = 0;

        // Builds a fresh row for position 0 only to measure it; this also puts that row's button
        // into radioButtons[0] until the real row is bound again.
        View view = getChildView(groupPosition, 0, false, null, listView);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        totalHeight += view.getMeasuredHeight() + (listView.getDividerHeight() * 2);
        // The +1 counts the header row. Example: 48 px row and 2 px divider give 52, and with 5
        // sounds 52 * 6 + 10 = 322 px.
        totalHeight = totalHeight * (getChildrenCount(groupPosition) + 1) + 10;

        ViewGroup.LayoutParams listParam = listView.getLayoutParams();
        listParam.height = totalHeight;
        listView.expandGroup(groupPosition);
    }


    MediaPlayer mp = null;
    ImageView touchedPlayImageView = null;
    ImageView oldPressedPlayButton = null;


    /**
     * Toggles the shared player: a playing sound is stopped and released whatever row was pressed,
     * otherwise a new player is created for this name. If a player exists but is not playing,
     * nothing happens.
     */
    public void playSound(String song_name, ImageView btnPlaySound) {
        int music_res_id = GFXUtils.getResId(song_name, R.raw.class);
        if (mp != null && mp.isPlaying()) {
            mp.stop();
            mp.release();
            btnPlaySound.setBackgroundResource(R.drawable.play_button);
            mp = null;
        } else {
            if (mp == null) {
                btnPlaySound.setBackgroundResource(R.drawable.pause_button);
                touchedPlayImageView = btnPlaySound;

                // create() returns a player that is already prepared, so it is started here.
                mp = MediaPlayer.create(cntx, music_res_id);

                mp.setOnCompletionListener(onSoundCompleteListener);
                mp.start();

            }
        }
    }

    /**
     * Runs when a sound ends on its own: restores the icon of the row that started it and clears
     * mp, so the next press creates a new player.
     */
    public MediaPlayer.OnCompletionListener onSoundCompleteListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            if (touchedPlayImageView != null) {
                touchedPlayImageView.setBackgroundResource(R.drawable.play_button);
            }

            if (oldPressedPlayButton != null) {
                oldPressedPlayButton = null;
            }

            mediaPlayer.release();
            mp = null;
        }
    };


    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.start(); // for a player prepared asynchronously; MediaPlayer.create needs none
        }
    };


    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        // Consumes child clicks so the list does nothing further with them.
        return true;
    }


    public int getSelectedIndex() {
        return selected_index;
    }


    /**
     * Compares positions only, so picking another sound and then back gives false.
     */
    public boolean getIsOptionChanged() {

        return selected_index != old_selected_index;
    }
}
