package jp.co.brarara.livytalkforoffice.chatcontroller.constant;

/**
 * チャットルーム絞り込みタイプ.
 */
public enum RoomFilterType {
    /** 全て. */
    ALL,
    /** p2p. */
    P2P,
    /** グループ. */
    GROUP,
    /** 掲示板. */
    BBS,
    /** メモ. */
    MEMO,
    /** 未読. */
    UNREAD,
    ;

    /**
     * 指定した値のEnumを取得する.
     *
     * @param value 値.
     * @return Enumの値.
     */
    public static RoomFilterType valueOf(int value) {
        // Index into declaration order, so ALL is 0; values outside 0..5 throw
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }

    /** Enumから対応する値を取得する. */
    public int toValue() {
        return ordinal();
    }

}
