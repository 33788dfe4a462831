package jp.co.brarara.livytalkforoffice.contactcontroller.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Character helpers for searching and sorting Japanese and Latin names: full-width to half-width,
 * katakana to hiragana, accents removed, and the kana row that heads the index.
 */
public final class JapaneseUtil {

    /** The first kana of each row, as the index shows them */
    private static final String ROW_HEADS = "あかさたなはまやらわ";

    /** The hiragana that each row starts with; a kana belongs to the last row head not above it */
    private static final String ROW_STARTS = "ぁかさたなはまゃらゎ";

    /** Head returned for a character without a row */
    private static final char NO_ROW = '#';

    private JapaneseUtil() {
    }

    /**
     * @return a half-width space for the full-width space, the character itself otherwise
     */
    public static char convertSpace(char c) {
        // U+3000 is the ideographic (full-width) space.
        return c == '\u3000' ? ' ' : c;
    }

    /**
     * @return true for a full-width Latin letter or digit
     */
    public static boolean isRoman(char c) {
        return (c >= '\uFF10' && c <= '\uFF19') || (c >= '\uFF21' && c <= '\uFF3A') || (c >= '\uFF41' && c <= '\uFF5A');
    }

    /**
     * @return the half-width form of a full-width Latin letter or digit
     */
    public static char romanToLatin(char c) {
        // Full-width letters and digits sit 0xFEE0 above their ASCII forms, so one subtraction
        // serves all three ranges. ０ (U+FF10) gives '0', and Ａ (U+FF21) gives 'A' (U+0041).
        return isRoman(c) ? (char) (c - '\uFF10' + '0') : c;
    }

    /**
     * @return true for a katakana letter
     */
    public static boolean isKatakana(char c) {
        return c >= '\u30A1' && c <= '\u30F6';
    }

    /**
     * @return true for a hiragana letter
     */
    private static boolean isHiragana(char c) {
        return c >= '\u3041' && c <= '\u3096';
    }

    /**
     * @return the hiragana of a katakana letter
     */
    public static char toHiragana(char c) {
        // Katakana sit 0x60 above hiragana, so キ U+30AD becomes き U+304D.
        return isKatakana(c) ? (char) (c - 0x60) : c;
    }

    public static boolean isHiraganaOrKatakana(char c) {
        return isHiragana(c) || isKatakana(c);
    }

    /**
     * @return true for a CJK ideograph
     */
    public static boolean isKanji(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * @return the upper-case form of a Latin letter, the index heading for it
     */
    public static char getEnglishCharacter(char c) {
        // Locale.ENGLISH keeps the result independent of the device's language; under Turkish
        // rules, for example, i would not become I.
        return String.valueOf(c).toUpperCase(Locale.ENGLISH).charAt(0);
    }

    /**
     * @return the head of the kana row of a hiragana or katakana letter (か for が or キ), '#' for
     * any other character, whose reading is not known
     */
    public static char getFirstHiragana(char c) {
        if (!isHiraganaOrKatakana(c)) {
            return NO_ROW;
        }
        char hiragana = toHiragana(c);
        char head = NO_ROW;
        // ROW_STARTS must stay ascending and as long as ROW_HEADS. The loop stops at the first
        // start above the kana and keeps the head of the row before it. For example, が U+304C
        // passes か U+304B but not さ, so it gives か; ん passes ゎ, so it gives わ.
        for (int index = 0; index < ROW_STARTS.length() && hiragana >= ROW_STARTS.charAt(index); index++) {
            head = ROW_HEADS.charAt(index);
        }
        return head;
    }

    /**
     * @return the text with the accents of Latin letters removed (é becomes e); kana keep their
     * voicing marks
     */
    public static String removeAccentString(String text) {
        if (text == null) {
            return null;
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        // NFD splits é into e plus U+0301, which is dropped. Kana voicing marks decompose to
        // U+3099 and U+309A, outside the range, so NFC joins them back.
        return Normalizer.normalize(decomposed.replaceAll("[\\u0300-\\u036F]", ""), Normalizer.Form.NFC);
    }

    public static char removeAccentCharacter(char c) {
        String result = removeAccentString(String.valueOf(c));
        // A character whose whole decomposition is dropped, such as a lone combining accent, comes
        // back unchanged instead of failing on an empty string.
        return result.isEmpty() ? c : result.charAt(0);
    }
}
