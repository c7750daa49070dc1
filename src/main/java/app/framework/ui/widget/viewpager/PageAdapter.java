/*
 * Supplies page views by position and a page count, with an optional page-change hook.
 */
package app.framework.ui.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter{
    public abstract View instantiateItem(int position, ViewGroup container);

    public abstract int getCount();

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onPageChanged(int position,int total){

    }
}
