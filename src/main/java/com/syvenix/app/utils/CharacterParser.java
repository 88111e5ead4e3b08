package com.syvenix.app.utils;

import android.icu.text.Transliterator;

/**
 * Upper-case pinyin initial of a name, through the platform's ICU Han-Latin transliterator.
 */
public class CharacterParser {
    private static CharacterParser INSTANCE;
    private Transliterator mToLatin;

    public static synchronized CharacterParser getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CharacterParser();
        }
        return INSTANCE;
    }

    private CharacterParser() {
        // Han-Latin gives pinyin with tone marks, and Latin-ASCII strips them, so the first letter
        // is a plain A–Z.
        mToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /**
     * 'A'..'Z' for a name starting with a Latin letter or a Chinese character, '#' otherwise
     * (also for "").
     */
    public synchronized char getFirstChar(String name) {
        if (name.isEmpty()) {
            return '#';
        }
        // Only the first code point is transliterated, keeping a surrogate pair whole. A null name
        // throws at isEmpty.
        String latin = mToLatin.transliterate(name.substring(0, Character.charCount(name.codePointAt(0))));
        char c = latin.isEmpty() ? '#' : Character.toUpperCase(latin.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    public String getFirstString(String name) {
        return String.valueOf(getFirstChar(name));
    }
}
