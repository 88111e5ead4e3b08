/*
 * Checks DataFormatUtil's chart conversions: raw values become whole percentages of their sum, and
 * grade labels keep the head counts.
 */
package com.syvenix.app.utils;

import static org.junit.Assert.assertEquals;

import com.syvenix.app.model.GradePie;
import com.syvenix.app.model.RaceChart;
import com.syvenix.app.network.school.Name_Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataFormatUtilTest {

    private static Name_Value nv(String name, String value) {
        Name_Value item = new Name_Value();
        item.name = name;
        item.value = value;
        return item;
    }

    @Test
    public void raceRatesAreScaledToPercentagesAndUnknownGroupsIgnored() {
        List<Name_Value> list = new ArrayList<>();
        list.add(nv("white", "30"));
        list.add(nv("asia", "30.9"));
        list.add(nv("black", "30"));
        list.add(nv("martian", "500"));
        list.add(nv("other", ""));
        RaceChart chart = DataFormatUtil.Race2RaceChart(list);
        // Only known groups count: 30 + 30.9 + 30, with the empty value adding nothing, gives
        // 90.9, and 30 / 90.9 is 33.0%. The martian 500 is left out; if it counted, white would
        // fall to about 5.
        assertEquals(33, chart.whiteRate);
        // 30.9 / 90.9 is 33.99%, yet the result is 33, so the fraction is cut off rather than
        // rounded.
        assertEquals(33, chart.asiaRate);
        assertEquals(0, chart.otherRate);
    }

    @Test
    public void gradePieKeepsHeadCountsInLabels() {
        List<Name_Value> list = new ArrayList<>();
        list.add(nv("Grade9", "50"));
        list.add(nv("Grade12", "150"));
        GradePie pie = DataFormatUtil.Grade2GradePie(list);
        // 50 / 200 gives 25% and 150 / 200 gives 75%; the label pairs the grade name with the head
        // count in full-width brackets.
        assertEquals(200, pie.totalCount);
        assertEquals(25, pie.grade9Rate);
        assertEquals(75, pie.grade12Rate);
        assertEquals("12年级 （150人）", pie.grade12);
    }
}
