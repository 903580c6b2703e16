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

/**
 * MenuAdapter is a derived class of ArrayAdapter used to adapt the menu list
 */
public class MenuAdapter extends ArrayAdapter<String> {
    private ArrayList<String> names;
    private LayoutInflater inflater;
    /**
     * Parallel to names by index. It needs at least as many entries as names, or getView throws
     * for the extra rows.
     */
    private String[] drawableNames;

    /**
     *
     * @param context the context for creating the adapter
     * @param resourceID the id of the layout of cell
     * @param textViewResourceId the id of the text view for displaying the text
     * @param names the list of objects for populating the cells in the adapter
     * @param drawableNames The list of drawable names to load the corresponding icon
     *
     * @brief Constructor of class MenuAdapter
     *
     * @return None
     */

    public MenuAdapter(Context context, int resourceID, int textViewResourceId, ArrayList<String> names,String[] drawableNames) {

        super(context, resourceID, textViewResourceId, names);
        this.names = names;
        this.drawableNames = drawableNames;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param None
     * @brief Get the number of items in the adapter at a moment
     *
     * @return Count of items in the adapter
     */
    @Override
    public int getCount() {
        // Counts names, so rows beyond drawableNames' length cannot be drawn.
        return names.size();
    }


    /**
     * @param position the position of the given cell
     * @param rowView   the view to be reused
     * @param parent the parent view groust where the view will be attached
     * @brief  creates the cell view
     * 
     * @return returns the cell view corresponding to the given position
     */
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
     
        ViewHolder holder;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.cell_menu, null);

            holder = new ViewHolder();

            holder.albumName = rowView.findViewById(R.id.albumName);
            holder.albumArt = rowView.findViewById(R.id.albumArt);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        holder.albumName.setText(names.get(position));
        String drawableName = drawableNames[position];

        // The drawable is looked up by name at runtime. getIdentifier returns 0 when no drawable
        // has that name.
        int drawableResId = getContext().getResources().getIdentifier(drawableName, "drawable", getContext().getPackageName());
        holder.albumArt.setImageResource(drawableResId);

        return rowView; }


    /**
     * Holder class to hold reference to various views in the menu list row
     */

    private class ViewHolder {
        TextView albumName;
        ImageView albumArt;

    }

}
