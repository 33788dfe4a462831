/*
 * Tracks which network the device is on and what its local IP address is, and tells a listener
 * when that changes. A connectivity-change broadcast drives onReceive: it finds an address for the
 * reported type (Wi-Fi from WifiManager, otherwise by scanning interfaces) and falls back to the
 * opposite type when none is found. It then lets the listener pick the type to adopt, caches the
 * address for that type, and holds a Wi-Fi lock while the adopted type is WIFI. Call the
 * constructor, then initialize, then register; unregister or cleanup undo them. cleanup saves
 * learned Wi-Fi interface names to preferences, and initialize reloads them.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.util.SparseArray;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.brarara.callcontroller.CallConstants.Network;
import jp.co.brarara.callcontroller.CallConstants.Result;

/**
 * ネットワーク管理クラス.
 */
class NetManager {

    /**
     * ネットワーク状態通知リスナーインターフェースクラス.
     *
     */
    public interface NetStateListener {

        /**
         * ネットワーク接続時のネットワーク種別変更の通知.
         *
         * <p>
         * ネットワークが接続された際に呼び出されます。<br>
         * ネットワークIDとネットワーク種別により現在のネットワーク種別が、接続されたネットワーク種別と一致するかを判断して状態を遷移してください。<br>
         * このメソッドは同じネットワーク種別で呼び出される場合があります。ネットワーク種別が変更されるかでアドレスが変更さるため、<br>
         * ネットワーク種別が変更されるかで対応を判断してください。<br>
         * </p>
         *
         * @param current 現在接続されているネットワーク種別
         * @param connected 新たに接続されたネットワーク種別
         * @return 新たなネットワークに対するアドレスを割り当てる場合、新たに接続されたネットワークを、元のアドレスを継承する場合は現在のネットワークを返却。
         */
        public CallConstants.Network onNetworkConnected(CallConstants.Network current,
                                                        CallConstants.Network connected);

        /**
         * ネットワーク切断時のネットワーク種別変更の通知.
         *
         * <p>
         * ネットワークが切断された際に呼び出されます。<br>
         * </p>
         */
        public void onNetworkDisconnected();
    }

    /* Module tag */
    private static final String Tag = "NetManager";

    /** ネットワーク状態管理クラス. */
    private ConnectivityManager mConnManager;

    /** Wi-Fi管理クラス. */
    private WifiManager mWifiManager;

    /** Wi-Fi ロッククラス. */
    private WifiLock mWifiLock;

    /** ネットワーク状態通知ブロードキャストレシーバ. */
    private final BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.trace(Tag, "onReceive >> ");

            if (intent != null) {
                /* ネットワーク変更通知 */
                String action = intent.getAction();
                // These are the defaults for any other action: isConnected stays false, so a set
                // listener receives onNetworkDisconnected.
                boolean isConnected = false;
                String sLocalAddr = null;
                Network newType = Network.DOWN;
                NetStateListener listener = null;

                // The monitor guards mActiveType, the managers and the listener reference; the
                // listener callback runs after the monitor is released.
                synchronized(NetManager.this) {
                    /* Networkの状態を取得する */
                    LogUtil.trace(Tag, "action = " + action);

                    if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {

                        /* 有効なネットワークの存在を確認する */
                        NetworkInfo netInfo = mConnManager.getActiveNetworkInfo();
                        // With no active network, isConnected stays false and newType stays DOWN,
                        // so this is handled as a disconnect.
                        if (netInfo == null) {
                            LogUtil.error(Tag, "No Active Network.");
                        } else{
                            isConnected = netInfo.isConnected();
                            int nType = netInfo.getType();
                            newType = getType(nType);
                            LogUtil.trace(Tag, newType + " : " + isConnected);
                        }

                        // ネットワーク接続の場合、接続されているネットワークからアドレスを取得する。
                        // ワークアラウンド：取れない場合は別の種別のアドレスをオーバーライドして取得を試みる。
                        if (isConnected == true) {
                            // 現在のネットワークからアドレスを取得する。
                            sLocalAddr = getCurrentAddress(newType);

                            // ネットワークからアドレスが取得できなかった場合、ワークアラウンドとして別の種別のアドレスを取得する。
                            if (sLocalAddr == null || sLocalAddr.isEmpty()) {
                                // WIMAX and DOWN are only logged here; the fallback below still
                                // tries MOBILE for them, because every type other than MOBILE maps
                                // to MOBILE.
                                if (newType == Network.WIMAX || newType == Network.DOWN) {
                                    LogUtil.warn(Tag, newType + " is not supported.");
                                }

                                // ネットワーク種別が移動体通信の場合、Wi-Fiのアドレスを取得する。
                                // ネットワーク種別がWi-Fiの場合、移動体通信のアドレスを取得する。
                                Network overrideInterfaceType = Network.DOWN;
                                // Example: a WIFI broadcast whose lookup fails tries MOBILE
                                // interfaces; if one yields an address, newType becomes MOBILE and
                                // the listener is told that MOBILE connected.
                                if (newType == Network.MOBILE) {
                                    overrideInterfaceType = Network.WIFI;
                                } else {
                                    overrideInterfaceType = Network.MOBILE;
                                }

                                // 別の種別のアドレスを取得する。
                                sLocalAddr = getCurrentAddress(overrideInterfaceType);
                                // When the fallback also fails, newType keeps the broadcast type
                                // and sLocalAddr stays null.
                                if (sLocalAddr == null) {
                                    LogUtil.error(Tag, "getLocalAddress(anotherType) failed");
                                } else {
                                    // ネットワークからアドレスが取得できた場合、ローカル変数にオーバーライド後のタイプを設定する。
                                    newType = overrideInterfaceType;
                                }
                            }

                            // ネットワークの状態を納める。
                            if (sLocalAddr == null || sLocalAddr.isEmpty()) {
                                // Processing continues without an address, so the listener is
                                // still told of a connection and a null address is cached.
                                LogUtil.error(Tag, "getLocalAddress failed");
                                /** 継続し、自IPが取得できない破棄状態で通知する。 */
                            } else {
                                LogUtil.trace(Tag, "Local Address : " + sLocalAddr);

                                // The same type with an unchanged address is a repeated broadcast
                                // and returns without notifying; a changed address falls through
                                // so the listener can re-bind.
                                if (mActiveType == newType) {
                                    LogUtil.trace(Tag, "same type : " + mActiveType);

                                    String currLocalAddr = mLocalAddressArray.get(mActiveType.toValue());
                                    if (sLocalAddr.equals(currLocalAddr)) {
                                        return;
                                    }
                                    LogUtil.trace(Tag, "Local Address was changed.");
                                }
                            }
                        } else {
                            // Nothing is notified when already DOWN. Whatever newType holds here,
                            // the disconnect branch below sets it to DOWN.
                            if (mActiveType == Network.DOWN) {
                                LogUtil.trace(Tag, "continue Network Down");
                                return;
                            } else if (mActiveType == newType) {
                                LogUtil.trace(Tag, "set activeType to Network Down");
                                newType = Network.DOWN;
                            }
                        }
                    }

                    listener = mListener;
                }

                // Without a listener, neither mActiveType nor the address cache is updated.
                if (listener != null) {
                    if (isConnected == true) {
                        // Networkの状態変更をリスナーに通知する
                        LogUtil.trace(Tag, "onNetworkConnected");
                        // The listener returns current to keep the old binding or connected to
                        // switch; the address is cached under whichever type it returns.
                        newType = listener.onNetworkConnected(mActiveType, newType);
                        // 取得したアドレスをホルダーに格納する。
                        mLocalAddressArray.put(newType.toValue(), sLocalAddr);

                    } else {
                        // リスナーにネットワークが切断されたことを通知する
                        LogUtil.trace(Tag, "onNetworkDisconnected");
                        // A disconnect drops every cached address, so the next connection is never
                        // treated as a repeat.
                        listener.onNetworkDisconnected();
                        newType = Network.DOWN;
                        // 取得したアドレスを破棄する。
                        mLocalAddressArray.clear();
                        LogUtil.trace(Tag, "Clear local address array");
                    }

                    // The old mActiveType is compared with the adopted type: entering WIFI
                    // acquires the lock and leaving WIFI releases it. Staying on WIFI does
                    // neither, so acquires are not repeated.
                    if (mActiveType != Network.WIFI &&
                            newType == Network.WIFI) {
                        lock();
                    } else if (mActiveType == Network.WIFI &&
                            newType != Network.WIFI) {
                        release();
                    }

                    // mActiveType is written last so that the comparison above still sees the
                    // previous type.
                    synchronized(NetManager.this) {
                        mActiveType = newType;
                    }
                }
                LogUtil.trace(Tag, "onReceive <<");
            }
        }
    };

    /**
     * Default name placed in the list when nothing was persisted.
     */
    private static final String WIFI_INTERFACE_NAME_DEFAULT = "wlan0";

    /**
     * Static list shared by all instances. initialize fills it, saveWifiInterfaceName adds to it,
     * and cleanup persists it and sets it to null. MOBILE lookups skip interfaces named in it.
     */
    private static ArrayList<String> mWifiInterfaceNameList;

    /** Wi-Fiインターフェース名保存設定. */
    enum NetManagerKey {
        /**
         * The constant's name() is used as the SharedPreferences key.
         */
        WifiInterfaceNameList
    }

    private static final String NetManagerPreferencesFile = "net_manager_preferences";

    /**
     * アドレスファミリーを判定する。
     *
     * @return 0:不明, 1:IPv4, 2:IPv6
     */
    static int DetectAddressFamily(String ipaddress) {
        int retval = 0;

        InetAddress inet = null;
        try {
            inet = InetAddress.getByName(ipaddress);
        } catch (java.net.UnknownHostException uhe) {
            uhe.printStackTrace();
            retval = 0;
        }
        if (inet instanceof Inet4Address) {
            retval = 1;

            LogUtil.trace(Tag, "DetectAddressFamily: " + ipaddress + " ---> IPv4");
        } else if (inet instanceof Inet6Address) {
            retval = 2;

            LogUtil.trace(Tag, "DetectAddressFamily: " + ipaddress + " ---> IPv6");
        }

        return retval;
    }

    /** ネットワーク状態通知リスナー. */
    private NetStateListener mListener;

    /** ネットワーク状態. */
    private Network mActiveType;

    /** Androidシステムクラスからのリゾース取得用. */
    private Context mContext;

    /** ブロードキャストレシーバ登録状態. */
    private boolean mRegistered;

    /**
     * Maps Network.toValue() to the address last adopted for that type. It lets one interface
     * address not be reported under two types, and is cleared on disconnect, unregister and
     * cleanup.
     */
    private SparseArray<String> mLocalAddressArray;

    /**
     * Assigned in initialize; setStringSet and getStringSet need it, so they work only after
     * initialize.
     */
    private SharedPreferences mPreferences;

    /**
     * Chooses IPv4 (true) or IPv6 (false) in getInterfaceAddress; the constructor and cleanup set
     * it to true.
     */
    private boolean mUseIPv4;

    /**
     * コンストラクタ.
     *
     * <p>
     * ネットワーククラスを初期化します。このクラスではWi-Fiのロックを行うため、
     * 「android.permission.WAKE_LOCK」権限が必要です。
     * </p>
     *
     * @param context Androidシステムクラスからリソースを取得するためのコンテキスト。（必須）
     */
    NetManager(Context context) {
        // A null context is rejected at once, because every system service and preference lookup
        // goes through it.
        if (context == null) {
            throw new NullPointerException();
        }

        mContext      = context;
        mConnManager  = null;
        mWifiLock     = null;
        mListener     = null;
        mRegistered   = false;
        mActiveType   = Network.DOWN;
        mLocalAddressArray = new SparseArray<String>();
        mUseIPv4 = true;
        // Resets the shared static list, so initialize must run before any address lookup, since
        // those lookups read the list.
        mWifiInterfaceNameList = null;
    }

    /**
     * Records the name of the interface that owns a Wi-Fi address, so later MOBILE lookups skip
     * that interface. Duplicates are not added. When getByInetAddress returns null, nothing is
     * recorded.
     */
    private static void saveWifiInterfaceName(InetAddress inetAddr) {
        LogUtil.trace(Tag, "saveWifiInterfaceName >>");
        try {
            // Finds the interface bound to this address; a SocketException is only logged and
            // nothing is recorded.
            NetworkInterface netInterface = NetworkInterface.getByInetAddress(inetAddr);
            if (netInterface == null) {
                LogUtil.trace(Tag, "netInterface == null");
                return;
            }
            String strWifiInterfaceName = netInterface.getName();
            if (strWifiInterfaceName == null || strWifiInterfaceName.isEmpty()) {
                LogUtil.trace(Tag, "strWifiInterfaceName == null");
                return;
            }
            LogUtil.trace(Tag, "strWifiInterfaceName:" + strWifiInterfaceName);

            if (mWifiInterfaceNameList.contains(strWifiInterfaceName)) {
                LogUtil.trace(Tag, "strWifiInterfaceName existed.");
            } else {
                mWifiInterfaceNameList.add(strWifiInterfaceName);
                LogUtil.trace(Tag, "mWifiInterfaceNameList.add:" + strWifiInterfaceName);
            }
        } catch (SocketException socketEx) {
            LogUtil.error(Tag, "get NetworkInterface SocketException:" + socketEx);
        }
        LogUtil.trace(Tag, "saveWifiInterfaceName <<");
    }

    /**
     * A null or empty name gives false. Otherwise the result is an exact, case-sensitive
     * membership test against the learned names.
     */
    private static boolean isWifiInterfaceName(String strName) {
        boolean isWifiInterfaceName = false;
        if (strName == null || strName.isEmpty()) {
            LogUtil.error(Tag, "strName was empty.");
        } else {
            if (mWifiInterfaceNameList.contains(strName)) {
                isWifiInterfaceName = true;
            }
        }
        return isWifiInterfaceName;
    }

    /**
     * WifiInfo reports the IPv4 address as an int; it is rebuilt into dotted form, and the owning
     * interface name is learned as a side effect.
     */
    private static String getWifiIpAddress(final WifiManager manager) {
        LogUtil.trace(Tag, "getWifiIpAddress");

        String result = null;
        WifiInfo info = manager.getConnectionInfo();
        if (info == null) {
            LogUtil.error(Tag, "WifiManager getConnectionInfo failed");
            return result;
        }
        int value = info.getIpAddress();
        // A zero value means no address.
        if (value == 0) {
            LogUtil.error(Tag, "WifiInfo#getIpAddress failed");
            return result;
        }
        // If the int holds the first octet in its low byte, for example 0x0501A8C0, reversing
        // gives 0xC0A80105, and the shifts below produce 192, 168, 1, 5.
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            value = Integer.reverseBytes(value);
        }

        // The value is split into exactly 4 bytes, most significant octet first.
        byte[] bytes = new byte[] {
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
        try {

            // Four raw bytes give an Inet4Address without any lookup; the exception is raised only
            // for an illegal array length.
            InetAddress inetAddr = InetAddress.getByAddress(bytes);

            result = inetAddr.getHostAddress();
            if (result == null || result.isEmpty()) {
                return null;
            }

            // The interface name is recorded only after the conversion succeeded.
            saveWifiInterfaceName(inetAddr);
        } catch (UnknownHostException ex) {
            LogUtil.error(Tag, "getHostAddress UnknownHostException:" + ex);
            return null;
        }
        LogUtil.trace(Tag, "getWifiIpAddress return " + result);

        return result;
    }

    /**
     * Rejects loopback, link-local (169.254.x.x, fe80::), wildcard and multicast addresses.
     * Anything else is accepted, including private ranges.
     */
    private static boolean isValidInterfaceAddress(InetAddress address) {
        boolean isLocal = false;
        if (address.isLoopbackAddress()) {
            LogUtil.trace(Tag, "Loopback address");
        } else if (address.isLinkLocalAddress()) {
            LogUtil.trace(Tag, "Link local address");
        } else if (address.isAnyLocalAddress()) {
            LogUtil.trace(Tag, "Wildcard address");
        } else if (address.isMulticastAddress()) {
            LogUtil.trace(Tag, "Multicast address");
        } else {
            isLocal = true;
        }
        return isLocal;
    }

    /**
     * Every mobile subtype collapses to MOBILE; types not listed, such as TYPE_ETHERNET, become
     * DOWN.
     */
    private static Network getType(int type) {
        Network result = Network.DOWN;

        switch(type) {
            case ConnectivityManager.TYPE_WIFI:
                result = Network.WIFI;
                break;

            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                result = Network.MOBILE;
                break;

            case ConnectivityManager.TYPE_WIMAX:
                result = Network.WIMAX;
                break;

            default:
                result = Network.DOWN;
                break;
        }

        return result;
    }

    /**
     * 自MACアドレスを取得する。
     *
     * @return 自MACアドレス文字列（取得できない場合はnull）
     */
    String getMacAddress() {
        // Needs initialize to have set mWifiManager; an empty string is treated the same as null.
        LogUtil.trace(Tag, "getMacAddress");

        String value = null;

        if (mWifiManager == null) {
            LogUtil.error(Tag, "Wi-Fi manager is null");
            return value;
        }

        WifiInfo info = mWifiManager.getConnectionInfo();
        value = info.getMacAddress();
        if (value == null || value.isEmpty()) {
            LogUtil.error(Tag, "address not found");
            return null;
        }

        return value;
    }

    /**
     * 現在の自IPを取得する。
     *
     * @return 自IPアドレス文字列
     */
    public String getCurrentLocalAddress() {
        LogUtil.trace(Tag, "getCurrentLocalAddress");

        // Queries the system afresh for the current type instead of reading the address cache.
        String result = getCurrentAddress(mActiveType);

        LogUtil.trace(Tag, "getCurrentLocalAddress (type:" + mActiveType + ", address:" + result + ")");

        return result;
    }

    /**
     * WIFI tries WifiManager first and falls back to scanning interfaces; MOBILE, WIMAX and DOWN
     * scan directly. In a scan, the type only decides whether Wi-Fi interfaces are skipped and
     * which cache entry is ignored.
     */
    private String getCurrentAddress(Network type) {
        String value = null;

        if (type == Network.WIFI) {
            value = getWifiIpAddress(mWifiManager);
            if (value == null) {
                value = getInterfaceAddress(mUseIPv4, type);
            }
        } else {
            value = getInterfaceAddress(mUseIPv4, type);
        }

        return value;
    }

    /**
     * ネットワークインターフェースから自IPを取得する。
     *
     * @return 自IPアドレス文字列
     */
    private String getInterfaceAddress(boolean useIpv4, Network type) {
        // Returns the first acceptable address in enumeration order, so interface order decides
        // the result.
        LogUtil.trace(Tag, "getInterfaceAddress >>");

        LogUtil.trace(Tag, "useIPv4:" + useIpv4 + ", Network: " + type);

        try {
            Enumeration<NetworkInterface> tempInfs = NetworkInterface.getNetworkInterfaces();
            if (tempInfs == null) {
                LogUtil.error(Tag, "getNetworkInterfaces failed");
                return null;
            }
            List<NetworkInterface> interfaces = Collections.list(tempInfs);
            for(NetworkInterface netInterface : interfaces) {

                LogUtil.trace(Tag, "NetworkInterface Name: " + netInterface.getName());

                // For MOBILE, interfaces learned as Wi-Fi (wlan0 by default) are skipped, so a
                // Wi-Fi address is not reported as mobile.
                if (isWifiInterfaceName(netInterface.getName()) && type == Network.MOBILE) {
                    LogUtil.error(Tag, "This is a Wifi Interface => Skip");
                    continue;
                }

                List<InetAddress> addrs = Collections.list(netInterface.getInetAddresses());
                for (InetAddress inetaddr : addrs) {

                    String localAddressStr = inetaddr.getHostAddress();

                    LogUtil.trace(Tag, "InetAddress: " + localAddressStr);

                    if (!isValidInterfaceAddress(inetaddr)) {

                        continue;
                    }

                    if (isAddressGotInOtherInterfaces(inetaddr, type)) {

                        continue;
                    }

                    // true returns only IPv4 addresses; false returns only IPv6 addresses with the
                    // scope suffix removed, for example "2001:db8::1%wlan0" becomes "2001:db8::1".
                    if (useIpv4) {
                        if (inetaddr instanceof Inet4Address) {
                            LogUtil.trace(Tag, "getInterfaceAddress << return IPv4 Address: " + localAddressStr);
                            return localAddressStr;
                        } else {
                            continue;
                        }
                    } else {
                        if (inetaddr instanceof Inet6Address) {
                            // スコープID（%以降）を除去する
                            int index = localAddressStr.indexOf('%');

                            if (index >= 0)
                                localAddressStr = localAddressStr.substring(0, index);

                            LogUtil.trace(Tag, "getInterfaceAddress << return IPv6 Address: " + localAddressStr);
                            return localAddressStr;
                        } else {
                            continue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during enumeration is logged, and the method returns null.
            LogUtil.error(Tag, e);
        }

        LogUtil.trace(Tag, "getInterfaceAddress << return null");

        return null;
    }

    /**
     * Compares the textual address with every cached entry except the one for skipNw; keys are
     * mapped back with Network.valueOf.
     */
    private boolean isAddressGotInOtherInterfaces(InetAddress inetAddress, Network skipNw) {

        String targetAddress = inetAddress.getHostAddress();

        for (int i = 0; i < mLocalAddressArray.size(); ++i) {
            int key = mLocalAddressArray.keyAt(i);
            Network nw = Network.valueOf(key);
            if (nw != skipNw) {
                String value = mLocalAddressArray.get(key);
                if (value != null && value.equals(targetAddress)) {
                    LogUtil.trace(Tag, "This Address is got in " + nw);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ネットワーククラスを初期化します。
     *
     * @param tag WifiManager.WifiLockタグ。（必須）
     * @param listener ネットワーク状態通知リスナー。（必須）
     * @return 処理結果
     */
    synchronized Result initialize(String tag, NetStateListener listener) {
        // Any set manager or lock, or the registered flag, means initialize already ran, so it
        // returns INVALID_STATE and changes nothing. On failure, cleanup undoes partial setup and
        // clears the managers, so a retry passes this check.
        LogUtil.trace(Tag, "initialize");

        Result result;

        // 重複初期化チェック
        if (mWifiLock != null ||
            mWifiManager != null ||
            mConnManager != null ||
            mRegistered != false) {
            result = Result.INVALID_STATE;
        } else {
            try {
                // Wi-Fi管理クラスを取得する。
                mWifiManager = (WifiManager)
                    mContext.getSystemService(Context.WIFI_SERVICE);
                if (mWifiManager == null) {
                    throw new RuntimeException("Wi-Fi manager cannnot be connected.");
                }

                // ネットワーク状態管理クラスを取得する。
                mConnManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnManager == null) {
                    throw new RuntimeException("Connectivity manager cannnot be connected.");
                }

                // The full-mode lock is created unheld; lock() acquires it.
                mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, tag);
                if (mWifiLock == null) {
                    throw new RuntimeException("mWifiLock cannnot be created.");
                }

                // ネットワーク状態通知リスナーを保存する。
                mListener = listener;

                // Wi-Fiインターフェース名セットを取得する
                mPreferences = mContext.getSharedPreferences(NetManagerPreferencesFile, Context.MODE_PRIVATE);
                // The stored set is copied into a new list, because the set returned by
                // SharedPreferences must not be modified.
                Set<String> setValue = getStringSet(NetManagerKey.WifiInterfaceNameList);
                if (setValue != null) {
                    // setValueは変更できないため、新たに生成
                    mWifiInterfaceNameList = new ArrayList<String>(setValue);
                } else {
                    mWifiInterfaceNameList = new ArrayList<String>();
                }

                // Seeds the default interface name when no names were persisted.
                if (mWifiInterfaceNameList.size() == 0) {
                    mWifiInterfaceNameList.add(WIFI_INTERFACE_NAME_DEFAULT);
                }

                result = Result.SUCCESSFUL;
            } catch (SecurityException e) {
                // Androidシステム権限なし
                LogUtil.error(Tag, e);
                // SecurityException is caught before Exception, so a missing permission maps to
                // PERMISSION_DENIED rather than SYSTEM_ERROR.
                cleanup();
                result = Result.PERMISSION_DENIED;
            } catch (Exception e) {
                LogUtil.error(Tag, e);
                cleanup();
                result = Result.SYSTEM_ERROR;
            }
        }

        return result;
    }

    /**
     * ネットワーククラスの終了処理を行います。
     */
    synchronized void cleanup() {
        LogUtil.trace(Tag, "cleanup");

        // The receiver is unregistered first, so no later broadcast runs against the cleared
        // managers; type, cache and IPv4 choice are reset with it.
        if (mRegistered) {
            // ネットワーク状態解除
            mContext.unregisterReceiver(mConnReceiver);
            mRegistered = false;
            mActiveType = Network.DOWN;
            mLocalAddressArray.clear();
            mUseIPv4 = true;
        }

        if (mWifiLock != null) {
            // WifiLock解除
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
            }
            mWifiLock = null;
        }

        // ネットワーク状態管理クラス解除
        mConnManager = null;

        // Wi-Fi状態管理クラス解除
        mWifiManager = null;

        // Names are written back as a set, so duplicates collapse. initialize fills this list only
        // after it assigns mPreferences.
        if (mWifiInterfaceNameList != null) {
            // WifiInterfaceName保存実施
            if (mWifiInterfaceNameList.size() > 0) {
                Set<String> stringSet = new HashSet<String>(mWifiInterfaceNameList);
                setStringSet(NetManagerKey.WifiInterfaceNameList, stringSet);
                mWifiInterfaceNameList.clear();
            }

            mWifiInterfaceNameList = null;
        }
    }

    /**
     * ネットワーク状態通知（ブロードキャストレシーバ）登録します。
     *
     * @return 処理結果
     */
    synchronized Result register() {
        LogUtil.trace(Tag, "register");

        Result result;

        // mWifiLock serves as the marker that initialize succeeded; registering twice is a no-op
        // that reports SUCCESSFUL.
        if (mWifiLock == null) {
            // 未初期化
            LogUtil.trace(Tag, "Not initialized");
            result = Result.INVALID_STATE;
        } else if (mRegistered) {
            // 登録済み
            result = Result.SUCCESSFUL;
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  // ネットワーク変更通知
            mContext.registerReceiver(mConnReceiver, filter);
            mRegistered = true;
            result = Result.SUCCESSFUL;
        }

        return result;
    }

    /**
     * ネットワーク状態通知（ブロードキャストレシーバ）を解除します。
     */
    synchronized void unregister() {
        LogUtil.trace(Tag, "unregister");

        // Unlike cleanup, this keeps the managers, lock and IP-family choice, so register can be
        // called again.
        if (mWifiLock == null) {
            // 未初期化
            LogUtil.trace(Tag, "Not initialized");
        } else if (mRegistered) {
            // 登録済み
            mContext.unregisterReceiver(mConnReceiver);
            mRegistered = false;
            mActiveType = Network.DOWN;
            mLocalAddressArray.clear();
        }
    }

    /**
     * Wi-Fiロックを行います。
     *
     * @return 処理結果
     */
    synchronized Result lock() {
        // With the default reference-counted WifiLock, each acquire needs a matching release
        // before the lock is freed.
        LogUtil.trace(Tag, "lock");

        Result result;

        if (mWifiLock == null) {
            LogUtil.trace(Tag, "Not initialized");
            result = Result.INVALID_STATE;
        } else {
            mWifiLock.acquire();
            result = Result.SUCCESSFUL;
        }

        return result;
    }

    /**
     * ネットワーク接続状態を取得します。
     *
     * @return 接続状態 接続済み:true 未接続:false
     */
    synchronized boolean isConnected() {
        // Asks the system directly and does not use mActiveType; it returns false before
        // initialize or after cleanup.
        boolean result = false;

        if (mConnManager != null) {
            NetworkInfo info = mConnManager.getActiveNetworkInfo();
            if (info != null) {
                LogUtil.trace(Tag, "isConnected(" + info.getTypeName() + ", " + info.isConnected() + ")");
                result = info.isConnected();
            }
        }

        return result;
    }

    /**
     * 現在のネットワーク種別を取得します。
     *
     * @return ネットワーク種別
     */
    synchronized Network getCurrentNetwork() {
        // DOWN before the first connection and after a disconnect, unregister or cleanup.
        return mActiveType;
    }

    /**
     * Wi-Fiロックを解放します。
     */
    synchronized void release() {
        LogUtil.trace(Tag, "release");

        // Releases once and only if held; when the lock is not held, nothing happens.
        if (mWifiLock == null) {
            LogUtil.trace(Tag, "Not initialized");
        } else if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * ネットワーククラスより設定値を保存する。
     *
     * @param key 設定項目
     * @param value 保存値
     */
    synchronized void setStringSet(NetManagerKey key, Set<String> value) {
        // Needs mPreferences from initialize; commit writes synchronously before returning.
        LogUtil.trace(Tag, "setStringSet(key:" + key + ", size:" + value.size() + ")");
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putStringSet(key.name(), value);
        editor.commit();
    }

    /**
     * ネットワーククラスにより設定値を取得する。
     *
     * @param key 設定項目
     * @return 設定値（未設定の場合はnull）
     */
    synchronized Set<String> getStringSet(NetManagerKey key) {
        LogUtil.trace(Tag, "getStringSet >> Key Name:" + key.name());
        // Returns null when the key is absent, which initialize treats as an empty list.
        Set<String> setForOut = mPreferences.getStringSet(key.name(), null);
        LogUtil.trace(Tag, "getStringSet << return:" + setForOut);
        return setForOut;
    }
}
