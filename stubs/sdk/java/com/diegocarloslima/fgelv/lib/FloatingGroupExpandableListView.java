// Stand-in for FloatingGroupExpandableListView (com.diegocarloslima.fgelv): an ExpandableListView (the floating
// group header is not drawn) that takes a WrapperExpandableListAdapter.
package com.diegocarloslima.fgelv.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {
    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
