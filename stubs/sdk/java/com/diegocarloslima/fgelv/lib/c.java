// Stand-in for fgelv's obfuscated `c`: the same adapter wrapper as WrapperExpandableListAdapter under its
// obfuscated name.
package com.diegocarloslima.fgelv.lib;

import android.widget.BaseExpandableListAdapter;

public class c extends WrapperExpandableListAdapter {
    public c(BaseExpandableListAdapter wrapped) {
        super(wrapped);
    }
}
