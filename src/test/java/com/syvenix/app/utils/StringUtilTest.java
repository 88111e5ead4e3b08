/*
 * Checks StringUtil's version compare and input validators. compare returns 1 when the first
 * version is older than the second, 0 when equal and -1 when newer. It reads dotted parts as
 * numbers, so 9 < 10 in 1.9.3 against 1.10, and treats missing parts as 0, so 2.0 equals 2.0.0.
 * Mobile numbers must be 11 digits starting with 1; identity numbers must be 18 characters with an
 * optional final X, or 15 digits.
 */
package com.syvenix.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void compareGivesOneOnlyWhenInstalledIsOlderThanMinimum() {
        assertEquals(1, StringUtil.compare("1.9.3", "1.10"));
        assertEquals(1, StringUtil.compare("2.0", "2.0.1"));
        assertEquals(0, StringUtil.compare("2.0", "2.0.0"));
        assertEquals(-1, StringUtil.compare("1.10", "1.9.9"));
    }

    @Test
    public void validatorsAcceptOnlyWellFormedValues() {
        assertTrue(StringUtil.isEmail("li.ming+a@mail.example.cn"));
        // A domain without a dot is rejected.
        assertFalse(StringUtil.isEmail("li.ming@example"));
        assertFalse(StringUtil.isEmail("13812345678"));
        assertTrue(StringUtil.isMobileNumber("13812345678"));
        assertFalse(StringUtil.isMobileNumber("23812345678"));
        assertFalse(StringUtil.isMobileNumber("1381234567"));
        assertTrue(StringUtil.isIdentityCard("11010519491231002X"));
        assertTrue(StringUtil.isIdentityCard("110105491231002"));
        assertFalse(StringUtil.isIdentityCard("1101051949123100"));
    }
}
