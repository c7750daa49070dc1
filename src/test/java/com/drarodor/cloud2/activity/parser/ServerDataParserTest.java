/*
 * Parses a fixed two-hospital JSON with ServerDataParser. Without a filter, both hospitals are
 * kept and hosPhoto comes back through getHosImg. With "show", only the hospital whose ifShow is
 * "0" remains. An object without hosList yields an empty list rather than an exception.
 */
package com.drarodor.cloud2.activity.parser;

import static org.junit.Assert.assertEquals;

import com.drarodor.cloud2.activity.bean.HospitalBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerDataParserTest {
    /**
     * The first hospital has ifShow "0" and a photo; the second has ifShow "1" and no photo.
     */
    private static final String HOSPITALS = "{\"hosList\":["
            + "{\"hosId\":\"1001\",\"hosName\":\"市中心医院\",\"hosPhoto\":\"a.png\",\"ifShow\":\"0\"},"
            + "{\"hosId\":\"1002\",\"hosName\":\"妇幼保健院\",\"ifShow\":\"1\"}]}";

    @Test
    public void hospitalListKeepsOnlyShownHospitalsWhenAsked() throws Exception {
        ServerDataParser parser = new ServerDataParser();
        List<HospitalBean> all = parser.parseHospitalList(new JSONObject(HOSPITALS));
        assertEquals(2, all.size());
        assertEquals("a.png", all.get(0).getHosImg());
        // The one kept is 1001, so "show" keeps ifShow "0" and drops "1".
        List<HospitalBean> shown = parser.parseHospitalList(new JSONObject(HOSPITALS), "show");
        assertEquals(1, shown.size());
        assertEquals("1001", shown.get(0).getHosId());
        assertEquals(0, parser.parseHospitalList(new JSONObject("{}")).size());
    }
}
