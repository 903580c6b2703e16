/*
 * Custom layout that inflates the navigational panel layout into itself from each of its three
 * constructors, so it works whether built in code or from XML.
 */
package garneRa.products.cTunes.view;

import garneRa.products.cTuneStore.R;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NavigationalPanelView extends RelativeLayout {
    public NavigationalPanelView(Context context) {
        super(context);
        inflatePanel();
    }

    public NavigationalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflatePanel();
    }

    public NavigationalPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflatePanel();
    }

    public void inflatePanel() {
        inflate(getContext(), R.layout.navigational_panel, this);
    }
}
