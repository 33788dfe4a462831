/*
 * Holds a contact taken from the device: a device contact id, first and last names with furigana
 * readings, and a phone number, with BaseInfo supplying the id. The language setting, the strings
 * JAPANESE or ENGLISH, decides how names and readings are joined. getNameForDisplay falls back
 * from name to reading to phone number, getNameForSort builds a normalized key from reading, name
 * and phone, and getTypeLetter turns the key's first character into an index letter. selfCheckInfo
 * searches the same text after lowercasing and normalizing. Parceling writes BaseInfo first, then
 * the six strings in a fixed order.
 */
package jp.co.brarara.livytalkforoffice.contactcontroller.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Locale;

import jp.co.brarara.livytalkforoffice.contactcontroller.utils.JapaneseUtil;

public class LocalContact extends BaseInfo {

    //-----------------------------------------------
    // 変数
    //-----------------------------------------------
    private String mIdDeivceContact = "";
    private String mFirstName = "";
    private String mFirstNameFurigana = "";
    private String mLastName = "";
    private String mLastNameFurigana = "";
    private String mPhoneNumber = "";

    public LocalContact() {
        super();
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; CREATOR calls this.
     */
    public LocalContact(Parcel in) {
        super(in);
        this.mIdDeivceContact = in.readString();
        this.mFirstName = in.readString();
        this.mFirstNameFurigana = in.readString();
        this.mLastName = in.readString();
        this.mLastNameFurigana = in.readString();
        this.mPhoneNumber = in.readString();
    }

    /**
     * BaseInfo gets an empty parent id and empty name, so names are available only through the
     * first/last fields and getNameFollowLanguage.
     */
    public LocalContact(String mID, String mIdDeivceContact, String mFirstName, String mFirstNameFurigana, String mLastName, String mLastNameFurigana, String mPhoneNumber) {
        super("", mID, "");
        this.mIdDeivceContact = mIdDeivceContact;
        this.mFirstName = mFirstName;
        this.mFirstNameFurigana = mFirstNameFurigana;
        this.mLastName = mLastName;
        this.mLastNameFurigana = mLastNameFurigana;
        this.mPhoneNumber = mPhoneNumber;
    }

    public LocalContact(LocalContact localContact) {
        super(localContact);
        this.mIdDeivceContact = localContact.getIdDeivceContact();
        this.mFirstName = localContact.getFirstName();
        this.mFirstNameFurigana = localContact.getFirstNameFurigana();
        this.mLastName = localContact.getLastName();
        this.mLastNameFurigana = localContact.getLastNameFurigana();
        this.mPhoneNumber = localContact.getPhoneNumber();
    }

    /**
     * A candidate is rejected when it is empty after trimming, but the chosen one is returned
     * untrimmed. For example, with ENGLISH, empty names and readings and phone "090" give "090".
     * An unknown language also falls through to the phone number, since both helpers return "" for
     * it.
     */
    public String getNameForDisplay(String mLanguageUserSetting) {
        String textDisplay = getNameFollowLanguage(mLanguageUserSetting);
        if (TextUtils.isEmpty(textDisplay.trim())) {
            textDisplay = getFuriganaNameFollowLanguage(mLanguageUserSetting);
            if (TextUtils.isEmpty(textDisplay.trim())) {
                textDisplay = getPhoneNumber();
            }
        }
        return textDisplay;
    }

    @Override
    public String toString() {
        return "Contact{" +
                "ID='" + getId() + '\'' +
                "IDDeviceContact'" + getIdDeivceContact() + '\'' +
                ", mFirstName='" + mFirstName + '\'' +
                ", mFirstNameFurigana='" + mFirstNameFurigana + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mLastNameFurigana='" + mLastNameFurigana + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mIdDeivceContact);
        dest.writeString(this.mFirstName);
        dest.writeString(this.mFirstNameFurigana);
        dest.writeString(this.mLastName);
        dest.writeString(this.mLastNameFurigana);
        dest.writeString(this.mPhoneNumber);
    }

    @Override
    public boolean equals(Object obj) {
        // Needs a non-null own id, an equal id and an equal device contact id; a null device
        // contact id on this object throws NullPointerException.
        return (getId() != null && obj != null && obj instanceof LocalContact && getId().equals(((LocalContact) obj).getId()) && getIdDeivceContact().equals(((LocalContact) obj).getIdDeivceContact()));
    }

    public boolean isEmptyLocalContact() {
        // trim() is called on all five fields, so none may be null; a contact whose fields hold
        // only spaces counts as empty.
        String nameAllLanguage = mFirstName.trim() + mFirstNameFurigana.trim() + mLastName.trim() + mLastNameFurigana.trim() + mPhoneNumber.trim();
        return TextUtils.isEmpty(nameAllLanguage);
    }

    private static final String LANGUAGE_JAPANESE = "JAPANESE";
    private static final String LANGUAGE_ENGLISH = "ENGLISH";

    private static final String JAPANESE_LETTER_TYPE_AZ = "A";

    private static final String JAPANESE_LETTER_TYPE_NUMBER = "1";

    /**
     * Index letter for an empty sort key and for first characters that are digits or fall in none
     * of the recognised groups.
     */
    private static final String JAPANESE_LETTER_TYPE_DIFF = "#";

    /**
     * mLanguageUserSettingに従って名前を表示する。
     *
     * @param mLanguageUserSetting : JAPANESE, ENGLISH or other
     * @return 表示用の名前（その他の言語は空文字）
     */
    public String getNameFollowLanguage(String mLanguageUserSetting) {
        // A null setting throws NullPointerException, as a switch on a null String does. JAPANESE
        // joins last then first with no space: "Yamada" and "Taro" give "YamadaTaro"; ENGLISH
        // gives "Taro Yamada", and a first name alone gives "Taro " with a trailing space.
        String result = "";
        switch (mLanguageUserSetting) {
            case LANGUAGE_JAPANESE:
                if (TextUtils.isEmpty(mLastName)) {
                    result = "";
                } else {
                    result = mLastName;
                }
                result = result + (TextUtils.isEmpty(mFirstName) ? "" : mFirstName);
                break;
            case LANGUAGE_ENGLISH:
                if (TextUtils.isEmpty(mFirstName)) {
                    result = "";
                } else {
                    result = mFirstName + " ";
                }
                result = result + (TextUtils.isEmpty(mLastName) ? "" : mLastName);

                break;
        }
        return result;
    }

    /**
     * mLanguageUserSettingに従って読み仮名を表示する。
     *
     * @param mLanguageUserSetting : JAPANESE, ENGLISH or other
     * @return 表示用の読み仮名（その他の言語は空文字）
     */
    public String getFuriganaNameFollowLanguage(String mLanguageUserSetting) {
        // Unlike the name, the JAPANESE reading puts a space between the last and first readings,
        // e.g. "やまだ" and "たろう" give "やまだ たろう"; a lone last reading keeps a trailing space.
        String result = "";
        switch (mLanguageUserSetting) {
            case LANGUAGE_JAPANESE:
                if (TextUtils.isEmpty(mLastNameFurigana)) {
                    result = "";
                } else {
                    result = mLastNameFurigana + " ";
                }
                result = result + (TextUtils.isEmpty(mFirstNameFurigana) ? "" : mFirstNameFurigana);
                break;
            case LANGUAGE_ENGLISH:
                if (TextUtils.isEmpty(mFirstNameFurigana)) {
                    result = "";
                } else {
                    result = mFirstNameFurigana + " ";
                }
                result = result + (TextUtils.isEmpty(mLastNameFurigana) ? "" : mLastNameFurigana);
                break;
        }
        return result;
    }

    public String getNameForSort(String mLanguageUserSetting) {
        // Reading, name and phone number are each trimmed and joined with no separator, in that
        // order, so keys compare by reading first when one exists; with nothing set the key is "".
        String furiganaName = (!TextUtils.isEmpty(getFuriganaNameFollowLanguage(mLanguageUserSetting)) ? getFuriganaNameFollowLanguage(mLanguageUserSetting).trim() : "") + (!TextUtils.isEmpty(getNameFollowLanguage(mLanguageUserSetting)) ? getNameFollowLanguage(mLanguageUserSetting).trim() : "") + (!TextUtils.isEmpty(getPhoneNumber()) ? getPhoneNumber().trim() : "");
        StringBuilder hintForSearch = new StringBuilder();
        char c;
        // Accents are removed from the whole string before the same per-character mapping that
        // search uses; unlike search, nothing is lowercased here.
        furiganaName = JapaneseUtil.removeAccentString(furiganaName);
        for (int i = 0; i < furiganaName.length(); i++) {
            c = furiganaName.charAt(i);
            //スペースを統一
            c = JapaneseUtil.convertSpace(c);

            if (JapaneseUtil.isRoman(c)) {
                hintForSearch.append(JapaneseUtil.romanToLatin(c));
            } else if (JapaneseUtil.isKatakana(c)) {
                hintForSearch.append(JapaneseUtil.toHiragana(c));
            } else {
                hintForSearch.append(c);
            }
        }
        furiganaName = hintForSearch.toString();
        return furiganaName;
    }

    public String getTypeLetter(String mLanguageUserSetting) {
        // An empty key maps to "#"; otherwise only the key's first character decides the letter.
        String myStringSort = getNameForSort(mLanguageUserSetting);
        return TextUtils.isEmpty(myStringSort) ? JAPANESE_LETTER_TYPE_DIFF : getType(String.valueOf(myStringSort.charAt(0)));
    }


    private String getType(String subStr) {
        if (TextUtils.isEmpty(subStr)) {
            return JAPANESE_LETTER_TYPE_DIFF;
        }
        char firstATChar = subStr.charAt(0);
        //remove accent
        char firstAT = JapaneseUtil.removeAccentCharacter(firstATChar);
        boolean isNum = Character.isDigit(firstAT);
        // Checks run in a fixed order: ASCII letters (65..90 is 'A'..'Z', 97..122 is 'a'..'z') go
        // to getEnglishCharacter, then kana to getFirstHiragana. Then any character
        // Character.isDigit accepts, fullwidth digits included, gives "#", then kanji go to
        // getFirstHiragana, and anything else gives "#".
        if (firstAT >= 65 && firstAT <= 90 || firstAT >= 97 && firstAT <= 122) {
            return String.valueOf(JapaneseUtil.getEnglishCharacter(firstAT));
        }
        if (JapaneseUtil.isHiraganaOrKatakana(firstAT)) {
            return String.valueOf(JapaneseUtil.getFirstHiragana(firstAT));
        }
        if (isNum) {
            return JAPANESE_LETTER_TYPE_DIFF;
        }
        if (JapaneseUtil.isKanji(firstAT)) {
            return String.valueOf(JapaneseUtil.getFirstHiragana(firstAT));
        }
        return JAPANESE_LETTER_TYPE_DIFF;
    }

    /**
     * キーワードで連絡先情報をチェックする。
     * @param keyword 検索キーワード
     * @param mLanguageUserSetting 表示言語
     */
    public boolean selfCheckInfo(String keyword, String mLanguageUserSetting) {
        // Name, reading and phone number are joined without separators, so a keyword can match
        // across a join, such as the end of the name and the start of the reading. The keyword
        // must be non-null, and an empty one matches every contact.
        String name = getNameFollowLanguage(mLanguageUserSetting) + getFuriganaNameFollowLanguage(mLanguageUserSetting) + getPhoneNumber();
        keyword = keyword.toLowerCase(Locale.getDefault());
        keyword = LocalContact.toStringForSearch(keyword);
        name = name.toLowerCase(Locale.getDefault());
        name = LocalContact.toStringForSearch(name);
        return name.contains(keyword);
    }

    /**
     * 変換
     *
     * @param hint ヒントキーワード
     * @return 検索用に変換したキーワード
     */
    private static String toStringForSearch(String hint) {
        String result = "";
        char c;

        if (hint != null && hint.length() != 0) {
            StringBuilder hintForSearch = new StringBuilder();
            // Unlike Contact's version, this strips accents from the whole string first, the same
            // step getNameForSort applies to its key.
            String strHint = JapaneseUtil.removeAccentString(hint);
            for (int i = 0; i < strHint.length(); i++) {
                c = strHint.charAt(i);
                //スペースを統一
                c = JapaneseUtil.convertSpace(c);
                if (JapaneseUtil.isRoman(c)) {
                    hintForSearch.append(JapaneseUtil.romanToLatin(c));
                } else if (JapaneseUtil.isKatakana(c)) {
                    hintForSearch.append(JapaneseUtil.toHiragana(c));
                } else {
                    hintForSearch.append(c);
                }
            }
            result = hintForSearch.toString();
        }
        return result;
    }

    //-----------------------------------------------
    // Parcelable
    //-----------------------------------------------

    public static final Parcelable.Creator<LocalContact> CREATOR = new Parcelable.Creator<LocalContact>() {
        @Override
        public LocalContact createFromParcel(Parcel source) {
            return new LocalContact(source);
        }

        @Override
        public LocalContact[] newArray(int size) {
            return new LocalContact[size];
        }
    };

    //-----------------------------------------------
    // Getter/Setter
    //-----------------------------------------------

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public String getFirstNameFurigana() {
        return mFirstNameFurigana;
    }

    public void setFirstNameFurigana(String mFirstNameFurigana) {
        this.mFirstNameFurigana = mFirstNameFurigana;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public String getLastNameFurigana() {
        return mLastNameFurigana;
    }

    public void setLastNameFurigana(String mLastNameFurigana) {
        this.mLastNameFurigana = mLastNameFurigana;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public String getIdDeivceContact() {
        return mIdDeivceContact;
    }

    public void setIdDeivceContact(String mIdDeivceContact) {
        this.mIdDeivceContact = mIdDeivceContact;
    }
}
