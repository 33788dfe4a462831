/*
 * User setting kinds whose int codes are their declaration ordinals.
 */
package jp.co.brarara.livytalkforoffice.logincontroller.constant;

public enum UserSetting {
    PUBLIC_CHAT,
    PUBLIC_CALL,
    NOTIFY_CHAT,
    NOTIFY_CALL,
    NOTIFY_DAYS,
    NOTIFY_HOURS;

    /**
     * Index 2 gives NOTIFY_CHAT; indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException.
     */
    public static UserSetting valueOf(int i){
        return values()[i];
    }

    public int toValue(){
        return ordinal();
    }
}
