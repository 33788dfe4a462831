package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

/**
 * 承諾状態.
 */
public enum AcceptType {
    /** 承諾. */
    accepted,
    /** 未承諾. */
    not_accepted,
    /** 拒否. */
    reject,
    ;

    /**
     * 指定した値のEnumを取得する.
     *
     * @param value 値.
     * @return Enumの値.
     */
    public static AcceptType valueOf(int value) {
        // The int is the declaration index, so reordering or inserting constants changes what
        // stored values mean; out-of-range input throws.
        return values()[value];
    }

    /** Enumから対応する値を取得する. */
    public int toValue() {
        return ordinal();
    }
}
