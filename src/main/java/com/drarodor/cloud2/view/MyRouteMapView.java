/*
 * Map view that hides a shared popup when a tap is not consumed by the map itself. The static
 * popupOverlay is shared by all instances and is set elsewhere.
 */
package com.drarodor.cloud2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

public class MyRouteMapView extends MapView{
    /**
     * One overlay for every instance; null means there is nothing to hide.
     */
    public static PopupOverlay popupOverlay = null;
	public MyRouteMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRouteMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRouteMapView(Context context) {
        super(context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The popup is hidden only when the map did not consume the event and the action is
		// ACTION_UP, so it closes once per finished tap, not on down or move.
		if (!super.onTouchEvent(event)) {
			//如果不需要处理，就点击地图关闭窗泡
            if (MyRouteMapView.popupOverlay != null
                    && event.getAction() == MotionEvent.ACTION_UP) {
            	MyRouteMapView.popupOverlay.hidePop();
            }
        }
		// Returns true for every event, whether or not the map handled it.
		return true;
	}
}
