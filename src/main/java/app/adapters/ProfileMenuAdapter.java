/*
 * Backs a ListView menu in which each row shows a label and an icon. The icon is found by drawable
 * resource name, not by id. getView inflates a cell_menu row or reuses a recycled one, using a
 * MenuViewHolder stored as the row's tag. It then sets the label from items and the icon from the
 * drawableNames entry at the same position.
 */
package app.adapters;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProfileMenuAdapter extends ArrayAdapter<String> {

    private ArrayList<String> items;
    private LayoutInflater inflater;
    /**
     * This array is parallel to items. Entry i names the icon for label i, so it needs at least as
     * many entries as items, or getView throws for the later rows.
     */
    private String[] drawableNames;

    public ProfileMenuAdapter(Context context, int rowLayoutId, int textViewResourceId, ArrayList<String> items, String[] drawableNames) {
        super(context, rowLayoutId, textViewResourceId, items);

        this.items = items;
        this.drawableNames = drawableNames;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.items.size();
    }

    private class MenuViewHolder {
        TextView albumName;
        ImageView albumArt;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        MenuViewHolder holder;

        // The rowLayoutId given to the constructor is only passed to super. Rows are always
        // inflated from cell_menu here.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cell_menu, null);
            holder = new MenuViewHolder();

            holder.albumName = convertView.findViewById(R.id.albumName);
            holder.albumArt = convertView.findViewById(R.id.albumArt);

            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        holder.albumName.setText(items.get(pos));

        // icons are looked up by drawable resource name
        String name = drawableNames[pos];
        // getIdentifier looks the name up among this package's drawables and returns 0 when none
        // matches. For example, an entry "ic_settings" resolves to R.drawable.ic_settings, if that
        // drawable exists.
        int resId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        holder.albumArt.setImageResource(resId);

        return convertView;
    }
}
