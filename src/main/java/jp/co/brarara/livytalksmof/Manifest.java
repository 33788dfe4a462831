/*
 * Holds two permission name strings scoped to this app's package.
 */
package jp.co.brarara.livytalksmof;

public final class Manifest {
    public static final class permission {
            public static final String C2D_MESSAGE = "jp.co.brarara.livytalksmof.permission.C2D_MESSAGE";
            public static final String SELECT_RINGTONE = "jp.co.brarara.livytalksmof.permission.SELECT_RINGTONE";
    }
}
