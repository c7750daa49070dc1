/*
 * Opens the 我的健康 timeline through HealthManagerActivity, taps a visit on a given day and starts
 * the detail screen with the intent that tap produced. Day 0 opens MedicalDetailsActivity for the
 * outpatient visit, and day 1 opens HospitalizationVisitsDetailsActivity for the stay. Each screen
 * is checked by the texts it shows. Its rows are then tapped to open prescription, invoice,
 * summary, lab and exam screens, whose contents must match the server's data.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.GeneralInvoiceDetailsActivity;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;
import com.drarodor.cloud2.activity.multiregion.HospitalDischargeSummeryActivity;
import com.drarodor.cloud2.activity.multiregion.HospitalizationInvoiceDetailsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The visits of the 我的健康 timeline: the outpatient visit with its prescription and invoice, the stay with its record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // the invoice's fee rows come below its title and twelve lines of details
public class MedicalDetailsActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static void assertShows(List<String> texts, String... expected) {
        // A subset check, so labels and other texts may appear freely; the failure message lists
        // every text found when one is missing.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    /** 我的健康 → 就医历史, the visit of the given day (0 the latest) tapped. */
    private Intent visit(int day) {
        HealthManagerActivity health = Pages.myHealth(backend).get();
        // Switches the health page to 就医历史 before its timeline is read.
        Screens.tap(health.findViewById(R.id.my_check));
        ListView days = health.findViewById(R.id.timeline_listView);
        // Robolectric does not lay out list rows by itself; populateItems creates them so
        // getChildAt can return the day's row.
        shadowOf(days).populateItems();
        ListView visits = days.getChildAt(day).findViewById(R.id.lv_timeline_detail);
        // The visit list nested inside the day row needs its own rows created before its first
        // visit can be clicked.
        shadowOf(visits).populateItems();
        visits.getChildAt(0).performClick();
        // Returns the intent the visit tap started, for the caller to build as the matching detail
        // class.
        return Pages.from(health);
    }

    /** Taps the row of a list of the screen and opens what it starts. */
    private static Activity row(Activity screen, int list, int position) {
        ((ListView) screen.findViewById(list)).performItemClick(null, position, 0);
        // The started intent is built at once, so the caller gets the opened activity and can
        // check its class.
        return Pages.next(screen);
    }

    @Test
    public void outpatientVisitShowsItsPrescriptionAndInvoice() {
        MedicalDetailsActivity visit = Pages.start(MedicalDetailsActivity.class, visit(0)).get();
        assertShows(Pages.texts(visit), "就诊详情", "门诊", "慢性胃炎", "鄂东医疗集团市中心医院 - 消化内科 - 刘芳", "RX001", "西药处方",
                "FP001", "35.00", "24.50");

        Activity prescription = row(visit, R.id.prescription_listview, 0);
        assertEquals(PrescriptionDetailActivity.class, prescription.getClass());
        assertShows(Pages.texts(prescription), "NO.RX001", "西药处方", "慢性胃炎", "刘芳", "陈静", "医保", "奥美拉唑肠溶胶囊", "20mg*14",
                "1盒", "口服,每日两次");

        Activity invoice = row(visit, R.id.invoice_listview, 1); // under the header
        assertEquals(GeneralInvoiceDetailsActivity.class, invoice.getClass());
        assertShows(Pages.texts(invoice), "NO.FP001", "姓名：李明", "身份证号码：420202199003071510", "费用总额：35.00 元",
                "报销金额：24.50 元", "现金支付：10.50 元", "西药费");
    }

    @Test
    public void stayShowsItsAdviceReportsSummaryAndInvoice() {
        HospitalizationVisitsDetailsActivity stay = Pages.start(HospitalizationVisitsDetailsActivity.class, visit(1)).get();
        assertShows(Pages.texts(stay), "住院", "原发性高血压", "长期医嘱", "苯磺酸氨氯地平片", "每日一次", "心脏彩超", "血脂四项",
                "FP002", "4260.00");

        Screens.tap(stay.findViewById(R.id.discharge_summary_text));
        Activity summary = Pages.next(stay);
        assertEquals(HospitalDischargeSummeryActivity.class, summary.getClass());
        // The expected summary is read from the server's hlSummary table instead of being repeated
        // here.
        assertShows(Pages.texts(summary), backend.server.table("hlSummary").get(0).getString("summary"));

        // Only the number carried by each started intent is checked; the lab and exam screens are
        // not built.
        assertEquals("LT001", row(stay, R.id.lab_listview, 0).getIntent().getStringExtra("labTestNo"));
        assertEquals("EX001", row(stay, R.id.check_listview, 0).getIntent().getStringExtra("examNo"));

        Activity invoice = row(stay, R.id.invoice_listview, 1);
        assertEquals(HospitalizationInvoiceDetailsActivity.class, invoice.getClass());
        assertShows(Pages.texts(invoice), "NO.FP002", "费用总额：4260.00 元", "住院费");
    }
}
