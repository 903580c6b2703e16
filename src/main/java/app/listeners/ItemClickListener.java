package app.listeners;

import android.view.View;

/**
 * Row tap reported by RecyclerTouchListener.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
