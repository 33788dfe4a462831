/*
 * Builds the settings screen for the signed-in user and routes each control back to where that
 * setting is stored. onCreateView fills every section from its source (LoginController,
 * AppConfiguration, the call fragment's CallController, or shared preferences when no controller
 * exists) and only then attaches listeners, so the initial values do not fire the handlers.
 * Account-level toggles and radio groups go through setUserSetting, which shows a full-screen
 * spinner and rolls the control back if the server rejects the change. Codec, DTMF and push-mode
 * changes re-register or restart the call stack, but only when no call is in progress. Avatar
 * changes come from the activity's file picker or the icon chooser, and both paths end in
 * uploadUserAvatar.
 */
package jp.co.brarara.livytalksmof.settings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalkforoffice.logincontroller.constant.UserSetting;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserSettingListener;
import jp.co.brarara.livytalkforoffice.logincontroller.listener.OnUserUploadAvatarListener;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.AlarmPlayer;
import jp.co.brarara.livytalksmof.chat.constant.FileType;
import jp.co.brarara.livytalksmof.component.ActionMenu;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.component.SwitchButton;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppDefinition;
import jp.co.brarara.livytalksmof.main.listener.OnFilePickListener;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.NavigationBarFragment;
import jp.co.brarara.livytalksmof.util.StringUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class SettingsFragment extends NavigationBarFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        OnFilePickListener,
        SettingAvatarChooserFragment.OnAvatarIconListener {
    /**
     * Share of the system's maximum ring stream volume used when no ringtone volume has been saved
     * yet; with a maximum of 7 this gives (int) 1.4 = 1.
     */
    protected final float DEFAULT_PERCENT_VOLUME_VALUE = 0.2f;
    /**
     * Sound file played as a preview each time the user drops the ringtone volume slider on a new
     * value.
     */
    protected final String DEFAULT_RINGTONE_EXTERNAL_CALL = "rt_44100_2ch.mp3";
    /**
     * Codec codes as stored by the call controller and under "PREF_CODEC_TYPE"; initCallSetting
     * maps them to radio button ids and restartCallService passes them back.
     */
    private static final int TYPE_CODEC_OPUS = 0;
    private static final int TYPE_CODEC_G711 = 1;
    private static final int TYPE_CODEC_G729 = 2;


    /**
     * Cached in onCreate and used for every resource, dialog and call-fragment access, so the
     * fragment must be hosted by MainActivity.
     */
    private MainActivity mActivity;
    private RadioGroup radioGroupCallMedia;
    /**
     * Stays true until the first onResume; while true, restartCallService leaves the registration
     * alone.
     */
    private boolean isFirstLoad = true;
    /**
     * Mirrors the auto-codec switch; updateCallUI and setEnableOptionCodec read it to decide
     * whether the manual codec buttons may be enabled.
     */
    private boolean  isAutoCodec = true;
    /**
     * Although initialised with a codec code, once initCallSetting or a radio change has run it
     * holds the id of the checked codec radio button.
     */
    private int indexTypeCodec = TYPE_CODEC_G729;
    /**
     * Read by onClick on logout to decide whether the service id is deleted; it always starts
     * unchecked.
     */
    private SwitchButton swDeleteServiceId;
    private AvatarImageView mIvAvatar;
    private SwitchButton swDtmfOutBand;
    private SwitchButton swBrekekePushMode;
    private SwitchButton swAutoCodecSettings;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        // The arguments Bundle is empty; it is attached so the fragment has one for the framework
        // to save and restore.
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails if the host activity is not a MainActivity.
        mActivity = (MainActivity) getActivity();
        // AlarmPlayer is a singleton that outlives this fragment, so it gets the application
        // context rather than the activity.
        AlarmPlayer.getInstance().setContext(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.setting_fragment, container, false);

        // Order matters: initAutoCodecSettings must run before initCallSetting, which reads the
        // auto-codec switch state to enable or dim the manual codec buttons.
        initLogoutSetting(root);

        initProfileSetting(root);

        initAutoStartAppSetting(root);

        initAutoCodecSettings(root);

        initCallSetting(root);
        initCallRingToneSilentMode(root);

        initPublicFunctionSetting(root);
        initPushNotificationSetting(root);

        initVersionSetting(root);

        initDebugInfoSetting(root);

        // Makes this fragment the receiver of picked or cropped images (onFilePicked);
        // onDestroyView clears it again.
        mActivity.registerFileActionPick(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        showTitle(R.string.bar_settings);
        // From here on, codec radio changes are allowed to restart registration.
        isFirstLoad = false;

        // If a call is in progress, the codec switch is disabled and the manual codec buttons are
        // dimmed, because re-registering would disturb the call.
        CallController callController = mActivity.getCallFragment().getCallController();

        if (callController != null) {
            CallConstants.CallState controllerState = callController.getCallState();
            boolean isEnable = checkInCalling(controllerState);
            if (isEnable) {
                // Only reached when isEnable is true, so the argument is always false here.
                setEnableOptionCodec(!isEnable ? true : false);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any ringtone preview started by the volume slider.
        AlarmPlayer.getInstance().stop();

        // cancel set user setting
        LoginController.getInstance().cancelSetUserSetting();

        // cancel user upload avatar
        LoginController.getInstance().cancelUserUploadAvatar();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the file-pick receiver so a late result cannot reach a fragment whose views
        // are gone.
        mActivity.registerFileActionPick(null);
        super.onDestroyView();
    }

    /**
     * Unchecks the delete-service switch from outside this fragment; the post defers it to the
     * view's message queue so it runs on the UI thread after pending layout.
     */
    public void resetDeleteServiceSwitch() {
        if (swDeleteServiceId != null) {
            swDeleteServiceId.post(new Runnable() {
                @Override
                public void run() {
                    swDeleteServiceId.setChecked(false);
                }
            });
        }

    }

    private void initLogoutSetting(View root) {
        final TextView txtUserLogin = (TextView) root.findViewById(R.id.txtUserLogin);
        final TextView btLogout = (TextView) root.findViewById(R.id.btLogout);

        String fullName = LoginController.getInstance().getFullName(mActivity);
        // The format string is expected to contain one placeholder for the user's full name.
        String userLogin = String.format(mActivity.getString(R.string.setting_login), fullName);
        txtUserLogin.setText(userLogin);

        btLogout.setOnClickListener(this);

        swDeleteServiceId = (SwitchButton) root.findViewById(R.id.swSetDeleteServiceID);
        // Deferred with post, like the switches below, so the state is applied after the view is
        // attached.
        swDeleteServiceId.post(new Runnable() {
            @Override
            public void run() {
                swDeleteServiceId.setChecked(false);
            }
        });

        swDtmfOutBand = (SwitchButton) root.findViewById(R.id.swDtmfOutBand);
        swDtmfOutBand.post(new Runnable() {
            @Override
            public void run() {
                // dtmf out band
                CallConstants.DTMFType dtmfType;
                // A live controller holds the current DTMF mode; without one, the saved
                // "PREF_DTMF_TYPE" value is used, and outband is the default when nothing is
                // saved.
                if (mActivity.getCallFragment().getCallController() != null) {
                    dtmfType = mActivity.getCallFragment().getCallController().getDTMFType();
                } else {
                    dtmfType = CallConstants.DTMFType.valueOf(DeviceUtil.getSharedPreferencesInt(getActivity().getApplicationContext(),
                            "PREF_DTMF_TYPE",
                            CallConstants.DTMFType.OUTBAND.toValue()));
                }
                // The state is set before the listener is attached, so loading it does not trigger
                // the change handler or its network checks.
                swDtmfOutBand.setCheckedImmediately(dtmfType == CallConstants.DTMFType.OUTBAND);
                swDtmfOutBand.setOnCheckedChangeListener(SettingsFragment.this);
            }
        });

        swBrekekePushMode = (SwitchButton) root.findViewById(R.id.swBrekekePushMode);
        swBrekekePushMode.post(new Runnable() {
            @Override
            public void run() {
                // Reflects whether push mode is currently on; the listener is attached afterwards
                // for the same reason as the DTMF switch.
                swBrekekePushMode.setCheckedImmediately(PushCallController.getInstance().isPushMode());
                swBrekekePushMode.setOnCheckedChangeListener(SettingsFragment.this);
            }
        });
    }

    private void initProfileSetting(View root) {
        final TextView txtAccount = (TextView) root.findViewById(R.id.txtAccountName);

        mIvAvatar = (AvatarImageView) root.findViewById(R.id.ivUserAvatar);
        TextView btnChangeAvatar = (TextView) root.findViewById(R.id.btChangeAvatar);
        TextView btnChangePassword = (TextView) root.findViewById(R.id.btChangePassword);

        String username = LoginController.getInstance().getUsername(mActivity.getApplicationContext());
        String accountStr = String.format(mActivity.getString(R.string.setting_account_name), username);
        txtAccount.setText(accountStr);

        String avatarUrl = LoginController.getInstance().getUserAvatarUrl(mActivity.getApplicationContext());
        // With an empty URL the layout's default image stays; otherwise the image is cleared first
        // so no stale picture shows while the new one loads at the normal avatar size.
        if (!TextUtils.isEmpty(avatarUrl)) {
            int avatarSize = mActivity.getResources().getDimensionPixelSize(R.dimen.avatar_normal_size);
            mIvAvatar.setImageResource(android.R.color.transparent);
            mIvAvatar.loadImage(avatarUrl, avatarSize, avatarSize);
        }

        btnChangeAvatar.setOnClickListener(this);
        btnChangePassword.setOnClickListener(this);
    }

    private void initAutoStartAppSetting(View root) {
        final SwitchButton swAutoStartApp = (SwitchButton) root.findViewById(R.id.swAutoStartApp);
        boolean isChecked = LoginController.getInstance().isAutoStartApp(mActivity.getApplicationContext());

        swAutoStartApp.setChecked(isChecked);
        swAutoStartApp.setOnCheckedChangeListener(this);
    }

    private void initAutoCodecSettings(View root) {
        swAutoCodecSettings = (SwitchButton) root.findViewById(R.id.swAutoCodecSettings);
        // Auto codec defaults to on, and stays on if the controller throws while being read.
        isAutoCodec = true;

        CallController callController = mActivity.getCallFragment().getCallController();

        if (callController != null) {
            try {
                isAutoCodec = callController.getAutoCodecApp();
            } catch (Exception ex) {

            }
        } else {
            // Without a controller the saved "PREF_AUTO_CODEC" flag is used, defaulting to true.
            isAutoCodec = DeviceUtil.getSharedPreferencesBoolean(getActivity().getApplicationContext(),
                    "PREF_AUTO_CODEC",
                    true);
        }
        // Checked before the listener is attached, so the initial value does not run the offline
        // check or reach the call fragment.
        swAutoCodecSettings.setChecked(isAutoCodec);
        swAutoCodecSettings.setOnCheckedChangeListener(this);
        Log.d(TAG, "Auto codec:>>" + isAutoCodec);
    }

    private void initCallSetting(View root) {
        LogUtils.trace(TAG, "initCallSetting >>>>>");
        radioGroupCallMedia = (RadioGroup) root.findViewById(R.id.rbCallMedia);

        // call audio codec
        final CallController callController = mActivity.getCallFragment().getCallController();
        // Source order matches initAutoCodecSettings: controller first, then "PREF_CODEC_TYPE",
        // with G.729 as the default; an exception from the controller keeps G.729.
        int index = TYPE_CODEC_G729;
        if (callController != null) {
            try {
                index = callController.getTypeCodecApp();
            } catch (Exception ex) {

            }
        } else {
            index = DeviceUtil.getSharedPreferencesInt(getActivity().getApplicationContext(),
                    "PREF_CODEC_TYPE", TYPE_CODEC_G729);
        }

        // Maps the codec code to its radio button, e.g. 1 (G.711) becomes rbMediaStandardG711. An
        // unknown code falls through the default and is used as the id unchanged.
        int checkedId = index;
        switch (index) {
            case TYPE_CODEC_OPUS:
                checkedId = R.id.rbMediaBroadband;
                break;
            case TYPE_CODEC_G711:
                checkedId = R.id.rbMediaStandardG711;
                break;
            case TYPE_CODEC_G729:
                checkedId = R.id.rbMediaStandardG729;
                break;
            default:
                break;
        }

        LogUtils.trace(TAG, "initCallSetting >>>>> typecodec:" + index);
        indexTypeCodec = checkedId;
        // Checked before the listener is attached, so the initial selection does not call
        // restartCallService.
        radioGroupCallMedia.check(indexTypeCodec);
        radioGroupCallMedia.setEnabled(false);
        radioGroupCallMedia.setOnCheckedChangeListener(this);

        SwitchButton swAutoCodecSettings = (SwitchButton) root.findViewById(R.id.swAutoCodecSettings);
        // With auto codec on, the three manual codec buttons are disabled and dimmed to 40%
        // opacity.
        makeVisibilityCodecOthers(swAutoCodecSettings.isChecked());

        // call echo canceller
        SwitchButton swCallEchoCanceller = (SwitchButton) root.findViewById(R.id.swCallEchoCanceller);
        // The echo-canceller switch shows the activity's current state and is not read from a
        // stored preference.
        boolean echoCancellerAvailable = mActivity.isEchoCancellerAvailable();
        LogUtils.info(TAG, "echoCancellerAvailable:" + echoCancellerAvailable);
        swCallEchoCanceller.setChecked(echoCancellerAvailable);
        swCallEchoCanceller.setOnCheckedChangeListener(this);

    }

    private void initCallRingToneSilentMode(final View root) {
        final View ringToneView = root.findViewById(R.id.llRingToneSilentMode);
        final Switch swRingToneSilentMode = (Switch) root.findViewById(R.id.swRingToneSilentMode);
        final SeekBar sbRingToneVolume = (SeekBar) root.findViewById(R.id.sbRingToneVolume);
        // The silent-mode switch carries its volume slider in its tag so onCheckedChanged can find
        // the slider from the switch alone.
        swRingToneSilentMode.setTag(sbRingToneVolume);

        // Hidden by default; the whole ringtone block appears only when the build flag allows
        // ringing in silent mode.
        ViewUtils.makeViewGone(ringToneView);

        if (AppDefinition.RING_CALL_IN_SILENT_MODE) {
            ViewUtils.makeViewVisibility(ringToneView);

            boolean isChecked = AppConfiguration.getInstance().isRingToneInSilentMode(mActivity.getApplicationContext());
            swRingToneSilentMode.setChecked(isChecked);
            swRingToneSilentMode.setOnCheckedChangeListener(this);

            int maxSystemValue = AlarmPlayer.getInstance().getMaxStreamVolume();
            int value = AppConfiguration.getInstance().getRingToneVolume(mActivity.getApplicationContext());
            // -1 means no volume has been saved yet; the default share of the maximum is computed
            // and saved so later reads see a real value.
            if (value == -1) {
                value = (int) (maxSystemValue * DEFAULT_PERCENT_VOLUME_VALUE);
                AppConfiguration.getInstance().setRingToneVolume(mActivity.getApplicationContext(), value);
            }

            // The slider range is the system's ring stream range, so progress values are stored
            // and played directly as volume levels.
            sbRingToneVolume.setMax(maxSystemValue);
            sbRingToneVolume.setProgress(value);

            // The slider can only be used while silent-mode ringing is on.
            enableSeekBarVolume(sbRingToneVolume, swRingToneSilentMode.isChecked());
        }
    }

    private void initPublicFunctionSetting(View root) {
        final SwitchButton swPublicCall = (SwitchButton) root.findViewById(R.id.swPublicCall);
        final SwitchButton swPublicChat = (SwitchButton) root.findViewById(R.id.swPublicChat);

        boolean isChecked = AppConfiguration.getInstance().isPublicCall(mActivity.getApplicationContext());
        swPublicCall.setChecked(isChecked);
        swPublicCall.setOnCheckedChangeListener(this);

        isChecked = AppConfiguration.getInstance().isPublicChat(mActivity.getApplicationContext());
        swPublicChat.setChecked(isChecked);
        swPublicChat.setOnCheckedChangeListener(this);
    }

    private void initPushNotificationSetting(View root) {
        final SwitchButton swNotifyCall = (SwitchButton) root.findViewById(R.id.swNotifyCall);
        final SwitchButton swNotifyChat = (SwitchButton) root.findViewById(R.id.swNotifyChat);

        final RadioGroup rgNotifyDay = (RadioGroup) root.findViewById(R.id.rgNotifyDay);
        final RadioGroup rgNotifyHour = (RadioGroup) root.findViewById(R.id.rgNotifyHour);

        boolean isChecked = AppConfiguration.getInstance().isNotifyCall(mActivity.getApplicationContext());
        // Both notification switches are enabled only when the account has the internal call
        // function; their checked state is loaded either way.
        boolean isEnabled = AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext());
        swNotifyCall.setEnabled(isEnabled);
        swNotifyCall.setChecked(isChecked);
        swNotifyCall.setOnCheckedChangeListener(this);

        isChecked = AppConfiguration.getInstance().isNotifyChat(mActivity.getApplicationContext());
        isEnabled = AppConfiguration.getInstance().hasInternalCallFunc(mActivity.getApplicationContext());
        swNotifyChat.setEnabled(isEnabled);
        swNotifyChat.setChecked(isChecked);
        swNotifyChat.setOnCheckedChangeListener(this);

        int selectedId;

        // notify day
        switch (AppConfiguration.getInstance().getNotifyDay(mActivity.getApplicationContext())) {
            case 1:
                selectedId = R.id.rbNotifyDayOption2;
                break;
            case 2:
                selectedId = R.id.rbNotifyDayOption3;
                break;
            default:
                selectedId = R.id.rbNotifyDayOption1;
                break;
        }
        // The tag keeps the last confirmed selection so updateUI can restore it if the server
        // rejects a change; it is set before the listener so the check does not fire a request.
        rgNotifyDay.setTag(selectedId);
        rgNotifyDay.check(selectedId);
        rgNotifyDay.setOnCheckedChangeListener(this);

        // notify hour
        switch (AppConfiguration.getInstance().getNotifyHour(mActivity.getApplicationContext())) {
            case 1:
                selectedId = R.id.rbNotifyHourOption2;
                break;
            case 2:
                selectedId = R.id.rbNotifyHourOption3;
                break;
            default:
                selectedId = R.id.rbNotifyHourOption1;
                break;
        }
        // Same rollback tag as the day group, holding the hour option id.
        rgNotifyHour.setTag(selectedId);
        rgNotifyHour.check(selectedId);
        rgNotifyHour.setOnCheckedChangeListener(this);
    }

    private void initVersionSetting(View root) {
        final TextView txtVersion = (TextView) root.findViewById(R.id.txtVersion);
        // The format string takes the version name followed by the version code.
        String version = String.format(mActivity.getString(R.string.setting_version),
                AppConfiguration.getInstance().getAppVersionName(mActivity),
                AppConfiguration.getInstance().getAppVersionCode(mActivity));

        txtVersion.setText(version);

        final TextView btLicense = (TextView) root.findViewById(R.id.btLicense);
        btLicense.setOnClickListener(this);
    }

    private void initDebugInfoSetting(View root) {
        final View debugInfo = root.findViewById(R.id.item_debug_info);
        final TextView txtLanguages = root.findViewById(R.id.txtLanguages);
        final TextView txtAppDebugInfo = root.findViewById(R.id.txtAppInfo);
        final TextView txtUserDebugInfo = root.findViewById(R.id.txtUserInfo);
        final TextView txtCallDebugInfo = root.findViewById(R.id.txtCallInfo);

        // The debug block is shown only when the configuration enables it; otherwise none of its
        // text is filled in.
        if (!AppConfiguration.getInstance().isShownDebugInfo()) {
            ViewUtils.makeViewGone(debugInfo);
        } else {
            ViewUtils.makeViewVisibility(debugInfo);

            // Tapping the language line opens the language picker only in builds that support
            // several languages.
            if (AppDefinition.SUPPORT_MULTI_LANGUAGE) {
                final String strLanguage = AppConfiguration.getInstance().getAppLanguageAsString(mActivity.getApplicationContext());
                txtLanguages.setText(strLanguage);
                txtLanguages.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDialogChooseLanguage();
                    }
                });
            }

            txtAppDebugInfo.setText(StringUtils.generateAppDebugInfo(mActivity.getApplicationContext()));

            txtUserDebugInfo.setText(StringUtils.generateUserInfo(mActivity.getApplicationContext()));

            // Outside push mode the call details come from the application's call controller; in
            // push mode the no-argument form is used.
            if (!PushCallController.getInstance().isPushMode()) {
                txtCallDebugInfo.setText(StringUtils.generateCallDebugInfo(mActivity.getApp().getCallController()));
            } else {
                txtCallDebugInfo.setText(StringUtils.generateCallDebugInfo());
            }
        }
    }

    protected void showDialogChooseLanguage() {
        // Dialog labels are resolved from the string resource ids in LANGUAGES_STRING, one label
        // per entry, in the same order as the index checked against LOCALES.
        int numLang = AppConfiguration.getInstance().LANGUAGES_STRING.length;
        String[] languages = new String[numLang];
        for (int indexLang = 0; indexLang < numLang; indexLang++) {
            languages[indexLang] = mActivity.getString(AppConfiguration.getInstance().LANGUAGES_STRING[indexLang]);
        }

        mActivity.showDialogList(mActivity.getString(R.string.setting_language_choose),
                languages,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped position is used as a language index, so anything outside
                        // LOCALES is rejected and logged.
                        if (which < 0 || which >= AppConfiguration.getInstance().LOCALES.length) {
                            LogUtils.error(TAG, "onClick: Wrong index: " + which);
                            return;
                        }

                        AppConfiguration.Languages oldLang = AppConfiguration.getInstance().getAppLanguage(mActivity.getApplicationContext());
                        // Picking the language already in use is ignored, so the activity is not
                        // recreated for nothing.
                        if (oldLang.value() == which) {
                            LogUtils.error(TAG, "Already selected this language!");
                            return;
                        }

                        // The new language is saved and applied to the app locale before the
                        // activity is recreated, so the rebuilt screens load the new strings.
                        AppConfiguration.getInstance().setLanguage(mActivity.getApplicationContext(),
                                AppConfiguration.Languages.valueOf(which));
                        AppConfiguration.getInstance().changeAppLocale(mActivity.getApplicationContext());

                        mActivity.recreate();
                    }
                },
                getString(R.string.cancel),
                true);
    }

    private void showImageChooserMenu() {
        // Offers gallery, camera or a built-in icon; each button dismisses the menu before
        // starting its flow.
        final ActionMenu actionMenu = new ActionMenu(mActivity);

        actionMenu.showActionTitle(R.string.choose_avatar_action);
        actionMenu.showActionFirstButton(true, R.string.select_from_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                // The gallery and camera flows return through onFilePicked, which this fragment
                // registered for in onCreateView.
                mActivity.startGalleryAndCropActivity();
            }
        });
        actionMenu.showActionSecondButton(true, R.string.take_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                mActivity.startCameraAndCropActivity();
            }
        });
        actionMenu.showActionThirdButton(true, R.string.select_from_an_existing_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.dismissSecureDialog(actionMenu);
                // Passing this fragment makes onAvatarIconSelected the receiver of the chosen
                // icon.
                mActivity.showSettingAvatarChooserFragment(SettingsFragment.this);
            }
        });

        // The menu is saved with the activity before it is shown, which lets the activity dismiss
        // it later through dismissSecureDialog.
        mActivity.saveDialog(actionMenu);
        mActivity.showDialogSecure(actionMenu);
    }

    /**
     * A disabled slider is dimmed to 40% and loses its listener, so no volume is saved or
     * previewed while silent-mode ringing is off; a null slider is ignored.
     */
    private void enableSeekBarVolume(SeekBar seekBarView, boolean enable) {
        if (seekBarView != null) {
            seekBarView.setEnabled(enable);
            seekBarView.setAlpha(enable ? 1.0f : 0.4f);
            seekBarView.setOnSeekBarChangeListener(!enable ? null : this);
        }
    }

    /**
     * Sends one account setting to the server and blocks the screen with a spinner until a
     * callback arrives. The view is the control that changed, handed to updateUI so it can confirm
     * or roll back the change.
     */
    private void setUserSetting(final Context context, final View view, final UserSetting userSetting, final int settingValue) {
        mActivity.showProgressBarFullScreen(true);

        LoginController.getInstance().setUserSetting(context, new OnUserSettingListener() {
            @Override
            public void onUserSettingSuccess() {
                mActivity.showProgressBarFullScreen(false);

                updateUI(view, true);
            }

            @Override
            public void onUserSettingFailed(ErrorCode errorCode, String messageError) {
                mActivity.showProgressBarFullScreen(false);

                // The error is shown to the user before the control is put back to its previous
                // state.
                mActivity.processMessageError(errorCode, messageError, true);

                updateUI(view, false);
            }
        }, userSetting, settingValue);
    }

    /**
     * On success a radio group's tag is moved to the new selection, which becomes the rollback
     * point for the next change. On failure the control is reverted with its listener detached, so
     * the revert does not send another request; other view types and a null view are left alone.
     */
    private void updateUI(View view, boolean success) {
        if (view != null) {
            if (success) {
                if (view instanceof RadioGroup) {
                    RadioGroup radioGroup = (RadioGroup) view;
                    radioGroup.setTag(radioGroup.getCheckedRadioButtonId());
                }
            } else {
                if (view instanceof SwitchButton) {
                    SwitchButton switchView = (SwitchButton) view;
                    switchView.setOnCheckedChangeListener(null);
                    // A switch only has two states, so flipping it again restores the value it had
                    // before the failed request.
                    switchView.setChecked(!switchView.isChecked());
                    switchView.setOnCheckedChangeListener(this);

                } else if (view instanceof RadioGroup) {
                    RadioGroup radioGroup = (RadioGroup) view;
                    radioGroup.setOnCheckedChangeListener(null);

                    // The tag was set at init or by the last successful change; a group without an
                    // int tag would fail this unboxing cast.
                    int oldSelectedId = (int) radioGroup.getTag();
                    radioGroup.check(oldSelectedId);

                    radioGroup.setOnCheckedChangeListener(this);
                }
            }
        }
    }

    /**
     * Uploads the file at filePath as the user's avatar; the spinner is hidden in both callbacks.
     */
    private void uploadUserAvatar(final String filePath) {
        mActivity.showProgressBarFullScreen(true);

        LoginController.getInstance().uploadUserAvatar(mActivity.getApplicationContext(),
                new OnUserUploadAvatarListener() {
                    @Override
                    public void onUserUploadAvatarSuccess(String avatarPath) {
                        mActivity.showProgressBarFullScreen(false);

                        // On success the call screen's avatar is refreshed too, and the
                        // server-returned path is loaded here with -1 sizes instead of the fixed
                        // size used at startup.
                        mActivity.updateAvatarInCallFragment();
                        mIvAvatar.loadImage(avatarPath, -1, -1);
                    }

                    @Override
                    public void onUserUploadAvatarFailed(ErrorCode errorCode, String messageError) {
                        mActivity.showProgressBarFullScreen(false);

                        mActivity.processMessageError(errorCode, messageError, true);
                    }
                },
                filePath);
    }

    private void showDialogErrorTooLargeFile() {
        // The -1 and nulls leave the dialog with a single OK button that only closes it.
        mActivity.showDialog(R.string.error,
                R.string.error_file_too_large,
                R.string.ok,
                null,
                -1,
                null,
                false);
    }

    private void showDialogErrorTooSmallFile() {
        mActivity.showDialog(R.string.error,
                R.string.error_file_too_small,
                R.string.ok,
                null,
                -1,
                null,
                false);
    }

    //-------------------------------------------------
    // Override Methods
    //-------------------------------------------------
    @Override
    public void onClick(View v) {
        // Handles the buttons that have this fragment as their click listener: license, logout,
        // change avatar and change password.
        int id = v.getId();
        switch (id) {
            case R.id.btLicense:
                mActivity.showLicenseFragment();
                break;

            case R.id.btLogout:
                // The service id is deleted on logout only if the switch exists and is checked.
                boolean deleteService = swDeleteServiceId != null && swDeleteServiceId.isChecked() ? true : false;
                mActivity.logout(false, deleteService);
                break;

            case R.id.btChangeAvatar:
                showImageChooserMenu();
                break;

            case R.id.btChangePassword:
                mActivity.showSettingChangePasswordFragment();
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches are told apart by view id; every switch without a case here is ignored.
        Context context = mActivity.getApplicationContext();

        switch (buttonView.getId()) {
            case R.id.swAutoStartApp:
                LoginController.getInstance().saveAutoStartApp(mActivity.getApplicationContext(), isChecked);
                break;

            case R.id.swCallEchoCanceller:
                if (isChecked) {
                    // The echo canceller is passed mode 2 when the switch is on and 4 when it is
                    // off.
                    mActivity.setEchoCanceller(2);
                } else {
                    mActivity.setEchoCanceller(4);
                }
                break;

            case R.id.swRingToneSilentMode:
                AppConfiguration.getInstance().setRingToneInSilentMode(mActivity.getApplicationContext(), isChecked);
                // The cast relies on the switch being a SwitchButton; its tag holds the volume
                // slider set in initCallRingToneSilentMode.
                SwitchButton swRingToneSilentMode = (SwitchButton) buttonView;
                SeekBar sbRingToneVolume = (SeekBar) swRingToneSilentMode.getTag();
                enableSeekBarVolume(sbRingToneVolume, isChecked);
                // Turning silent-mode ringing off also stops any preview that is still playing.
                if (!isChecked) {
                    AlarmPlayer.getInstance().stop();
                }
                break;

            case R.id.swAutoCodecSettings:
                // Changing the codec mode needs the network unless push mode is on; offline, the
                // switch is put back to its previous value and a connection error is shown.
                if (!mActivity.isNetworkConnected() && !PushCallController.getInstance().isPushMode()) {
                    LogUtils.trace(TAG, "Service mode - Network is down");
                    // revert the switch while offline
                    if (isChecked) {
                        swAutoCodecSettings.setCheckedImmediately(false);
                    } else {
                        swAutoCodecSettings.setCheckedImmediately(true);
                    }
                    mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
                    return;
                }
                // With auto codec on, the manual codec buttons are disabled; with it off, they are
                // enabled again.
                makeVisibilityCodecOthers(isChecked);
                isAutoCodec = isChecked;
                mActivity.getCallFragment().setAutoCodec(isChecked);
                break;
            case R.id.swDtmfOutBand:
                // Same offline rule as the codec switch: without network and outside push mode the
                // DTMF switch is reverted and nothing is changed.
                if (!mActivity.isNetworkConnected() && !PushCallController.getInstance().isPushMode()) {
                    LogUtils.trace(TAG, "Service mode - Network is down");
                    // revert the switch while offline
                    if (isChecked) {
                        swDtmfOutBand.setCheckedImmediately(false);
                    } else {
                        swDtmfOutBand.setCheckedImmediately(true);
                    }
                    mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
                    return;
                }
                // Checked means outband DTMF and unchecked means inband; the call fragment applies
                // the change.
                mActivity.getCallFragment().setDtmfType(isChecked ? CallConstants.DTMFType.OUTBAND : CallConstants.DTMFType.INBAND);
                break;

            case R.id.swBrekekePushMode:
                // revert the switch while offline
                if (!mActivity.isNetworkConnected()) {
                    LogUtils.trace(TAG, "Network is down");
                    if (isChecked) {
                        swBrekekePushMode.setCheckedImmediately(false);
                    } else {
                        swBrekekePushMode.setCheckedImmediately(true);
                    }
                    mActivity.processMessageError(ErrorCode.DISCONNECTED, getString(R.string.error_connection), true);
                    return;
                }
                // The call-related switches and manual codec buttons are disabled before the mode
                // change and controller restart; this method does not enable them again.
                updateCallUI(false);
                if (isChecked) {
                    PushCallController.getInstance().enablePushMode();
                } else {
                    PushCallController.getInstance().disablePushMode();
                }
                mActivity.getCallFragment().restartCallController();
                break;

            case R.id.swPublicChat:
                // The four account switches send 1 for on and 0 for off; a failed request flips
                // the switch back.
                setUserSetting(context, (SwitchButton) buttonView, UserSetting.PUBLIC_CHAT, isChecked ? 1 : 0);
                break;

            case R.id.swPublicCall:
                setUserSetting(context, (SwitchButton) buttonView, UserSetting.PUBLIC_CALL, isChecked ? 1 : 0);
                break;

            case R.id.swNotifyChat:
                setUserSetting(context, (SwitchButton) buttonView, UserSetting.NOTIFY_CHAT, isChecked ? 1 : 0);
                break;

            case R.id.swNotifyCall:
                setUserSetting(context, (SwitchButton) buttonView, UserSetting.NOTIFY_CALL, isChecked ? 1 : 0);
                break;
        }
    }

    /**
     * The argument is the auto-codec state, not an enable flag: true disables the three codec
     * buttons and dims them to 40%, false enables them at full opacity.
     */
    private void makeVisibilityCodecOthers(boolean isEnable) {
        radioGroupCallMedia.findViewById(R.id.rbMediaStandardG729).setEnabled(isEnable != true);
        radioGroupCallMedia.findViewById(R.id.rbMediaStandardG711).setEnabled(isEnable != true);
        radioGroupCallMedia.findViewById(R.id.rbMediaBroadband).setEnabled(isEnable != true);
        radioGroupCallMedia.findViewById(R.id.rbMediaBroadband).setAlpha(isEnable != true ? 1.0f : 0.4f);
        radioGroupCallMedia.findViewById(R.id.rbMediaStandardG729).setAlpha(isEnable != true ? 1.0f : 0.4f);
        radioGroupCallMedia.findViewById(R.id.rbMediaStandardG711).setAlpha(isEnable != true ? 1.0f : 0.4f);
    }

    /**
     * Codec buttons re-register with the new codec and remember the checked button; notify-day and
     * notify-hour buttons send option index 0, 1 or 2 to the server. The rbMediaHighQuality case
     * saves the button id itself as the call audio codec.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Context context = mActivity.getApplicationContext();
        switch (checkedId) {
            case R.id.rbMediaStandard:
                // This case also disables the call-related controls before registering with G.711.
                updateCallUI(false);
                restartCallService(TYPE_CODEC_G711);
                indexTypeCodec = R.id.rbMediaStandard;
                break;


            case R.id.rbMediaBroadband:
                restartCallService(TYPE_CODEC_OPUS);
                indexTypeCodec = R.id.rbMediaBroadband;
                break;

            case R.id.rbMediaStandardG711:
                restartCallService(TYPE_CODEC_G711);
                indexTypeCodec = R.id.rbMediaStandardG711;
                break;

            case R.id.rbMediaStandardG729:
                restartCallService(TYPE_CODEC_G729);
                indexTypeCodec = R.id.rbMediaStandardG729;
                break;

            case R.id.rbMediaHighQuality:
                AppConfiguration.getInstance().setCallAudioCodec(context, checkedId);
                break;

            case R.id.rbNotifyDayOption1:
                setUserSetting(context, group, UserSetting.NOTIFY_DAYS, 0);
                break;

            case R.id.rbNotifyDayOption2:
                setUserSetting(context, group, UserSetting.NOTIFY_DAYS, 1);
                break;

            case R.id.rbNotifyDayOption3:
                setUserSetting(context, group, UserSetting.NOTIFY_DAYS, 2);
                break;

            case R.id.rbNotifyHourOption1:
                setUserSetting(context, group, UserSetting.NOTIFY_HOURS, 0);
                break;

            case R.id.rbNotifyHourOption2:
                setUserSetting(context, group, UserSetting.NOTIFY_HOURS, 1);
                break;

            case R.id.rbNotifyHourOption3:
                setUserSetting(context, group, UserSetting.NOTIFY_HOURS, 2);
                break;
            default:
                break;
        }
    }

    /**
     * With a controller, the codec is applied only after the first onResume and outside a call:
     * registration is stopped, the codec saved in the controller and in "PREF_CODEC_TYPE", then
     * registration restarted. Without a controller, push mode hands the codec to the call
     * fragment; otherwise nothing is saved.
     */
    private void restartCallService(int typeCodec) {
        LogUtils.trace(TAG, "restartCallService>>> To set Audio Codec");
        final CallController callController = mActivity.getCallFragment().getCallController();
        if (callController != null) {
            LogUtils.trace(TAG, "restartCallService>>> To set Audio Codec >>> CallController it not null");
            CallConstants.CallState controllerState = callController.getCallState();
            boolean isCallIn = checkInCalling(controllerState);
            if (!isFirstLoad && !isCallIn) {
                try {
                    callController.stopRegister();
                    callController.saveTypeCodecApp(typeCodec);
                    DeviceUtil.saveSharedPreferences(getActivity().getApplicationContext(),
                            "PREF_CODEC_TYPE", typeCodec);
                    callController.startRegister();
                } catch (Exception ex) {
                    // Any failure during the stop, save and restart sequence is only logged, and
                    // the radio selection is not reverted.
                    Log.d(TAG, ex.getMessage());
                }
            }
        } else if (PushCallController.getInstance().isPushMode()) {
            LogUtils.trace(TAG, "restartCallService>>> To set Audio Codec >>> Push mode");
            mActivity.getCallFragment().setCodec(typeCodec);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The volume is saved only when the finger is lifted, not on every progress step. When it
     * differs from the saved value it is stored and the preview ringtone plays at that level; e.g.
     * moving from 1 to 4 saves 4 and plays at 4.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int valueSetting = AppConfiguration.getInstance().getRingToneVolume(mActivity.getApplicationContext());
        int value = seekBar.getProgress();
        if (valueSetting != value) {
            AppConfiguration.getInstance().setRingToneVolume(mActivity.getApplicationContext(), value);

            AlarmPlayer.getInstance().play(DEFAULT_RINGTONE_EXTERNAL_CALL, value);
        }
    }

    @Override
    public void onFilePicked(FileType fileType, String filePath, String fileName, long fileSize) {
        // A pick result can arrive after the fragment is detached; it is dropped then.
        if (!isAdded()) {
            return;
        }

        // Only images are uploaded as an avatar; other file types are ignored.
        if (fileType == FileType.IMAGE) {
            uploadUserAvatar(filePath);
        }
    }

    @Override
    public void onFileCancelled() {

    }

    //-------------------------------------------------
    // Callback Methods
    //-------------------------------------------------
    @Override
    public void onAvatarIconSelected(int resourceId) {
        // The chosen built-in icon is written as a bitmap to the activity's temp image path, so it
        // goes through the same upload path as a picked photo.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

        String tempAvatarFullPath = mActivity.getTempImage();

        boolean res = FileUtils.writeToFile(tempAvatarFullPath, bitmap);

        // If writing the temp file fails, nothing is uploaded and no error is shown.
        if (res) {
            // upload avatar
            uploadUserAvatar(tempAvatarFullPath);
        }
    }

    /**
     * Enables or disables the DTMF, push-mode and auto-codec switches, and also the manual codec
     * buttons when auto codec is off. Before the view exists getView returns null; the resulting
     * NullPointerException is caught and only logged.
     */
    public void updateCallUI(boolean isEnable) {
        try {
            this.getView().findViewById(R.id.swDtmfOutBand).setEnabled(isEnable);
            this.getView().findViewById(R.id.swBrekekePushMode).setEnabled(isEnable);
            this.getView().findViewById(R.id.swAutoCodecSettings).setEnabled(isEnable);
            if (!isAutoCodec) {
                radioGroupCallMedia.findViewById(R.id.rbMediaStandardG729).setEnabled(isEnable);
                radioGroupCallMedia.findViewById(R.id.rbMediaStandardG711).setEnabled(isEnable);
                radioGroupCallMedia.findViewById(R.id.rbMediaBroadband).setEnabled(isEnable);
                radioGroupCallMedia.findViewById(R.id.rbMediaBroadband).setAlpha(isEnable ? 1.0f : 0.4f);
                radioGroupCallMedia.findViewById(R.id.rbMediaStandardG729).setAlpha(isEnable ? 1.0f : 0.4f);
                radioGroupCallMedia.findViewById(R.id.rbMediaStandardG711).setAlpha(isEnable ? 1.0f : 0.4f);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "SwitchButton is null when update UI.");
        }
    }

    /**
     * True re-enables the auto-codec switch and enables the manual codec buttons only when auto
     * codec is off; false disables the switch and dims all three codec buttons.
     */
    public void setEnableOptionCodec(boolean isEnable) {
        if (isEnable) {
            if (isAutoCodec) {
                swAutoCodecSettings.setEnabled(isEnable);
                makeVisibilityCodecOthers(isEnable);
            } else {
                swAutoCodecSettings.setEnabled(isEnable);
                makeVisibilityCodecOthers(isEnable ? false : true);
            }
        } else {
            swAutoCodecSettings.setEnabled(isEnable);
            makeVisibilityCodecOthers(isEnable ? false : true);
        }
    }

    /**
     * A call counts as active in any of the seven listed states (connected, answering, incoming,
     * incoming expired, outgoing, outgoing ringing, transferring); every other state, and null,
     * returns false.
     */
    private boolean checkInCalling(CallConstants.CallState controllerState) {
        boolean isCallIn = false;
        if (controllerState == CallConstants.CallState.CONNECTED
                || controllerState == CallConstants.CallState.ANSWERING
                || controllerState == CallConstants.CallState.INCOMING
                || controllerState == CallConstants.CallState.INCOMING_EXPIRED
                || controllerState == CallConstants.CallState.OUTGOING
                || controllerState == CallConstants.CallState.OUTGOING_RINGING
                || controllerState == CallConstants.CallState.TRANSFERING) {
            isCallIn = true;
        }
        return isCallIn;
    }
}
