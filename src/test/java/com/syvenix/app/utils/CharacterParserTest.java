/*
 * Checks CharacterParser's initials: a Chinese word gives its pinyin initial with tone marks
 * dropped (吕, lǚ, gives L), a Latin word gives its uppercased first letter, and a digit or empty
 * string gives '#'.
 */
package com.syvenix.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CharacterParserTest {

    @Test
    public void firstCharIsPinyinOrLatinInitialElseHash() {
        CharacterParser parser = CharacterParser.getInstance();
        assertEquals('Z', parser.getFirstChar("张伟"));
        assertEquals('A', parser.getFirstChar("爱华")); // pinyin "ài": tone mark dropped
        assertEquals('L', parser.getFirstChar("吕方"));
        assertEquals('B', parser.getFirstChar("bob"));
        assertEquals('#', parser.getFirstChar("3M"));
        assertEquals('#', parser.getFirstChar(""));
        assertEquals("Z", parser.getFirstString("赵"));
    }
}
