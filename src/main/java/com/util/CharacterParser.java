package com.util;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Gives a sort key for a contact name.
 * Limitation: no pinyin table is available here, so Chinese characters are not turned into their
 * pinyin spelling; they are kept as they are and therefore sort after all Latin names (by code
 * point). Latin text is lower-cased and stripped of accents, so "Émile" sorts with "emile".
 */
public class CharacterParser {

    public String getSelling(String chs) {
        if (chs == null)
            return "";
        String sz = Normalizer.normalize(chs.trim(), Normalizer.Form.NFD);
        // drop the combining marks left by the decomposition (accents)
        sz = sz.replaceAll("\\p{M}+", "");
        return sz.toLowerCase(Locale.ENGLISH);
    }
}
