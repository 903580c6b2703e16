/*
 * Shows KeyValueEntry items as two-text rows, with the key in the time view and the value in the
 * title view. The row layout is the rowId given to the constructor. That layout must contain
 * radioProgramTime and radioProgramTitle views, because getView sets text on both lookups without
 * checking them.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.media.KeyValueEntry;

import java.util.ArrayList;

public class RadioProgramAdapter extends ArrayAdapter<KeyValueEntry> {

    private LayoutInflater inflater;
    private ArrayList<KeyValueEntry> programs;
    private int layoutId;

    public RadioProgramAdapter(Context con, int rowId, int textId, ArrayList<KeyValueEntry> items) {

        super(con, rowId, textId, items);
        programs = items;
        // Kept so that getView inflates the same layout that was handed to the superclass.
        layoutId = rowId;
        inflater = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return programs.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProgramViewHolder holder = null;

        // Rows are reused. A new row is inflated, and its two text views are cached on its tag,
        // only when no recycled view is passed in.
        if (convertView == null) {

            convertView = inflater.inflate(layoutId, null);
            holder = new ProgramViewHolder();
            holder.timeView = convertView
                    .findViewById(R.id.radioProgramTime);
            holder.titleView = convertView
                    .findViewById(R.id.radioProgramTitle);
            convertView.setTag(holder);
        } else {

            holder = (ProgramViewHolder) convertView.getTag();
        }

        // Entries are read by position from the list given to the constructor, the same list
        // getCount measures.
        KeyValueEntry program = programs.get(position);
        holder.timeView.setText(program.getKey());
        holder.titleView.setText(program.getValue());

        return convertView;
    }


    private class ProgramViewHolder {

        TextView timeView;
        TextView titleView;
    }
}
