/*
 * Walks the public-health screens of build 1001016, starting from the personal home, with a fixed
 * device location. System properties set the coordinates, and the coarse-location permission and
 * network provider are set up before the home is built. open takes the next intent the current
 * screen started and builds that activity. If a service start was recorded, open runs it as
 * MobileLocationService until it stops itself, then settles so the lists reflect the location.
 * names joins a list's row titles without its footer, so assertions compare whole ordered strings.
 * The @After hook removes the coordinates again.
 */
package com.drarodor.cloud2.activity.multiregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ImmunizationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ServiceAgenciesDetailsActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ServiceAgenciesListActivity;
import com.drarodor.cloud2.activity.medicalwisdom.VisitCenterActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.service.MobileLocationService;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Public health (the personal home's 公共卫生): the region's banners and the nearby public-health agencies, sorted by
 * distance from the located user; vaccination sites; all agencies with search; an agency's details.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicHealthActivityTest {
    /**
     * Public so JUnit can apply it; each test gets a fresh test server through this rule.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * System properties are shared by the whole JVM, so without this the coordinates would stay
     * set for tests that run later in the same process.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("cloud2.location.latitude");
        System.clearProperty("cloud2.location.longitude");
    }

    /** Opens what the activity started and, when it locates the user, runs the location service it started. */
    private static <T extends Activity> T open(Activity from, Class<T> page) {
        // Only the next started activity is checked, so open must be called right after the tap
        // that starts the page, before another start is recorded.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page, Modules.classOf(intent));
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // Reading the next started service consumes that record, so a service started by one page
        // is not handled again by a later open.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            assertEquals(MobileLocationService.class, Modules.classOf(service));
            ServiceController<MobileLocationService> located = Robolectric.buildService(MobileLocationService.class, service);
            // Flags 0 and start id 1 deliver the intent once; settling here lets the location
            // lookup's backend work finish before checking that the service stopped itself.
            located.create().startCommand(0, 1);
            Backend.settle();
            assertTrue(shadowOf(located.get()).isStoppedBySelf());
            located.destroy(); // as the system does once it stopped itself
        }
        // This settle also covers pages that start no service, and any work queued once the
        // location result arrived.
        Backend.settle();
        return activity;
    }

    /**
     * Each row's title is followed by a semicolon, so rows A and B give "A;B;" and an empty list
     * gives "".
     */
    private static String names(AdapterView<?> list) {
        StringBuilder names = new StringBuilder();
        // The cast holds only for a list with header or footer views, because ListView wraps its
        // adapter in HeaderViewListAdapter only then; any other list fails here with a
        // ClassCastException.
        Adapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(); // without the list's footer
        for (int i = 0; i < items.getCount(); i++) {
            // With a null convertView, getView inflates a fresh row for each position; only the
            // tv_hos_service_name text is read from it.
            names.append(((TextView) items.getView(i, null, list).findViewById(R.id.tv_hos_service_name)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void agenciesNearTheUserAndVaccinationSites() {
        // The coordinates go in as decimal strings; the division code resolved from them is
        // checked below as 420200.
        System.setProperty("cloud2.location.latitude", "30.2000");
        System.setProperty("cloud2.location.longitude", "115.0250"); // 下陆区
        // Both the permission and the enabled network provider are in place before the home is
        // built, so the location lookup can run when public health opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true); // network location on
        Modules.authorizeAs("1001016", "sy", "3");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.settle();
        // The other two tiles are only checked for the screen they start; none of those screens is
        // built.
        Screens.tap(home.findViewById(R.id.btn_medical_service)); // the personal home's other two tiles
        assertEquals(AreaHosAutoHomeActivity.class, Modules.started(home));
        Screens.tap(home.findViewById(R.id.btn_myhealth));
        assertEquals(HealthManagerActivity.class, Modules.started(home));
        // This tap's intent is the one open reads, and public health is the screen that starts the
        // location service.
        Screens.tap(home.findViewById(R.id.btn_public_health));
        PublicHealthActivity health = open(home, PublicHealthActivity.class);

        // The division code is stored only once the located service has run, which open waits for.
        assertEquals("420200", AppPrefs.getString("divisionCode", ""));
        AdapterView<?> agencies = health.findViewById(R.id.lv_hospital);
        assertEquals("黄石港区社区卫生服务中心;", names(agencies));
        // Position 0 is the single agency row shown above, not the footer.
        agencies.performItemClick(null, 0, 0);
        ServiceAgenciesDetailsActivity details = open(health, ServiceAgenciesDetailsActivity.class);
        assertEquals("黄石港区社区卫生服务中心", ((TextView) details.findViewById(R.id.tv_agencies_name)).getText().toString());
        assertEquals("联系方式：0714-6251120", ((TextView) details.findViewById(R.id.tv_agencies_tel)).getText().toString());

        // Each of these tiles is checked only for the class it starts.
        Screens.tap(health.findViewById(R.id.ll_health_education));
        assertEquals(HospitalInformationActivity.class, Modules.started(health));
        Screens.tap(health.findViewById(R.id.ll_guardian_plan_official_website));
        assertEquals(JyzdHosWebActivity.class, Modules.started(health));
        Screens.tap(health.findViewById(R.id.ll_smart_sy));
        assertEquals(VisitCenterActivity.class, Modules.started(health));
        Screens.tap(health.findViewById(R.id.ll_immunization));
        ImmunizationActivity sites = open(health, ImmunizationActivity.class);
        // Two vaccination sites are expected, compared in the order the adapter holds them.
        assertEquals("下陆区新下陆街道预防接种门诊;黄石市疾病预防控制中心;", names(sites.findViewById(R.id.lv_hospital)));

        Screens.tap(health.findViewById(R.id.tv_showall));
        ServiceAgenciesListActivity all = open(health, ServiceAgenciesListActivity.class);
        AdapterView<?> list = all.findViewById(R.id.lv_service_agenices);
        // Before any search the full list holds the same single agency as the nearby list.
        assertEquals("黄石港区社区卫生服务中心;", names(list));
        EditText search = all.findViewById(R.id.et_agencies_search);
        Screens.type(search, "妇幼");
        // The search runs on the keyboard's search action, not on typing; settling waits for the
        // server's answer.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        // A search with no match shows the no-data view and hides the list, instead of showing an
        // empty list.
        assertEquals(View.VISIBLE, all.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
