package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

/**
 * チャットルームタイプ.
 */
public enum ChatRoomType {
    /** p2p. */
    p2p,
    /** グループ. */
    group,
    /** メモ. */
    memo,
    /** 掲示板. */
    bbs,
    ;

    /**
     * 指定した値のEnumを取得する.
     *
     * @param value 値.
     * @return Enumの値.
     */
    public static ChatRoomType valueOf(int value) {
        // Maps by declaration position; reordering constants changes the meaning of every stored
        // or transmitted value, and bad input throws.
        return values()[value];
    }

    /** Enumから対応する値を取得する. */
    public int toValue() {
        return ordinal();
    }

}
