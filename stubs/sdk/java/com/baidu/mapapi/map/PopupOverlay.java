// Stand-in for the Baidu map SDK (v2) PopupOverlay: the stand-in map pops nothing up, so there is nothing to hide.
package com.baidu.mapapi.map;

public class PopupOverlay {
    public void hidePop() {
    }
}
