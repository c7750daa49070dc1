/*
 * Opens the search screen directly, checks that an empty search is refused, that typing a word
 * brings suggestions from the server, and that searching lists the matching hospital.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Hospital and doctor search (no screen opens it): words suggested while typing, then the hospitals found. */
@RunWith(RobolectricTestRunner.class)
public class SearchHosAndDocActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void suggestsWhileTypingAndListsWhatItFinds() {
        // Authorized without logging in.
        Backend.authorize();
        SearchHosAndDocActivity search = Robolectric.buildActivity(SearchHosAndDocActivity.class).setup().get();
        // Searching before typing anything only shows a toast.
        Screens.tap(search.findViewById(R.id.search_txt));
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        Screens.type(search.findViewById(R.id.edit_search), "妇幼");
        // Settling lets the suggestion request typed text started come back; "妇幼" matches exactly
        // one hospital.
        Backend.settle();
        ListView words = search.findViewById(R.id.search_list);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(1, words.getAdapter().getCount());
        assertEquals("鄂东医疗集团市妇幼保健院", words.getAdapter().getItem(0));

        // The same button, with text now present, fills the result list, whose row view is built
        // through the adapter to read hos_name.
        Screens.tap(search.findViewById(R.id.search_txt));
        ListView found = search.findViewById(R.id.result_list);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("鄂东医疗集团市妇幼保健院",
                ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.hos_name)).getText().toString());
    }
}
