/*
 * Fills each row of the recordings list from a RecordingItem: its name, its size formatted for the
 * default locale, its modified time, and a background chosen from its status.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.recordlist.ViewIds;
import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.DateUtils;
import model.RecordingItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of the record list: name, size and modified date of each file. A selected or playing file
 * (status 1) and the file being recorded (status 2) get their own background.
 */
public class RecordListAdapter extends ArrayAdapter {

    private int layout;

    public RecordListAdapter(Context context, int layout, ArrayList items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; all three texts and the background are set on every call, so
        // nothing from its previous item stays.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        RecordingItem item = (RecordingItem) getItem(position);

        ((TextView) row.findViewById(ViewIds.itemName)).setText(item.getName());
        ((TextView) row.findViewById(ViewIds.itemSize)).setText(AppUtils.formatSize(Locale.getDefault(), item.getSize()));
        ((TextView) row.findViewById(ViewIds.itemDate)).setText(DateUtils.formatTimeWith(item.getModified(), "yyyy-MM-dd HH:mm"));

        // Starts transparent so that a recycled row that was coloured loses its colour for any
        // status other than 1 or 2.
        int background = Color.TRANSPARENT;
        if (item.getStatus() == 1) {
            background = 0xFFC8E6C9;
        }
        if (item.getStatus() == 2) {
            background = 0xFFFFCDD2;
        }
        row.setBackgroundColor(background);
        return row;
    }
}
