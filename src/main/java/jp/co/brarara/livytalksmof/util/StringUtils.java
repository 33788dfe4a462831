/*
 * Builds multi-line plain-text reports for debug or support screens: app and server settings, the
 * signed-in user's profile, and SIP call settings. Each report reads its values from controller
 * singletons (LoginController, PushController, CallController or PushCallController) at call time.
 * Every entry is written as "- Label : value" followed by a blank line. No state is kept between
 * calls. A separate helper checks whether a string is null or holds only whitespace.
 */
package jp.co.brarara.livytalksmof.util;

import android.content.Context;

import jp.co.brarara.callcontroller.CallConstants;
import jp.co.brarara.callcontroller.CallController;
import jp.co.brarara.callcontroller.push.PushCallController;
import jp.co.brarara.livytalkforoffice.core.push.PushController;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;

public class StringUtils {

	/**
	 * True for null, for "", or when every character is whitespace, because matches() must cover
	 * the whole string: "  \t" gives true, " a " gives false.
	 */
	public static boolean isNullOrWhiteSpaces(String value) {
		return value == null || value.isEmpty() || value.matches("\\s+");
	}

	/**
	 * Nested "   + " entries are grouped under the API server heading. Values are appended as the
	 * controllers return them, so a null value shows as the text "null" rather than an empty
	 * field.
	 */
	public static String generateAppDebugInfo(Context context) {
		StringBuilder appInfoBuilder = new StringBuilder();
		appInfoBuilder.append("- Build mode : ").append("release").append("\n\n");
		appInfoBuilder.append("- API server information : ").append("\n\n");
		appInfoBuilder.append("   + API server : ").append(LoginController.getInstance().getServerUrl(context)).append("\n\n");
		appInfoBuilder.append("   + Device type : ").append(LoginController.getInstance().getDeviceType()).append("\n\n");
		appInfoBuilder.append("   + Token access : ").append(LoginController.getInstance().getAccessToken(context)).append("\n\n");
        appInfoBuilder.append("   + Push registration Id : ").append(PushController.getInstance().getRegistrationId(context)).append("\n\n");

		return appInfoBuilder.toString();
	}

	/**
	 * Name/ID pairs are written as "name (id)" on one line. Each field is a separate
	 * LoginController lookup with the same context, so the report reflects whatever those getters
	 * hold at the moment it is built.
	 */
	public static String generateUserInfo(Context context) {
		StringBuilder userInfoBuilder = new StringBuilder();
		userInfoBuilder.append("- Username (ID) : ").append(LoginController.getInstance().getUsername(context))
				.append(" (").append(LoginController.getInstance().getOwnerId(context)).append(")\n\n");
		// The password is masked, so anything that shows or sends this text does not carry it.
		userInfoBuilder.append("- Password : ").append("********").append("\n\n");
		userInfoBuilder.append("- Full name : ").append(LoginController.getInstance().getFullName(context)).append("\n\n");
		userInfoBuilder.append("- Full name phonetic : ").append(LoginController.getInstance().getFullPhoneticName(context)).append("\n\n");
		userInfoBuilder.append("- Organization name (ID) : ").append(LoginController.getInstance().getOrganizationName(context))
				.append(" (").append(LoginController.getInstance().getOrganizationId(context)).append(")\n\n");
		userInfoBuilder.append("- Department name (ID) : ").append(LoginController.getInstance().getUserGroupName(context))
				.append(" (").append(LoginController.getInstance().getUserGroupId(context)).append(")\n\n");
		userInfoBuilder.append("- Service ID : ").append(LoginController.getInstance().getStringServiceId(context)).append("\n\n");
		userInfoBuilder.append("- Avatar url : ").append(LoginController.getInstance().getUserAvatarUrl(context)).append("\n\n");

		return userInfoBuilder.toString();
	}

    /**
     * Accepts a null controller. Every label is then still written, each with an empty value, so
     * the report keeps the same shape with or without an active call setup.
     */
    public static String generateCallDebugInfo(CallController callController) {
        StringBuilder callInfoBuilder = new StringBuilder();
        callInfoBuilder.append("- Sip server : ").append(callController != null ? callController.getSipServer() : "").append("\n\n");
        callInfoBuilder.append("- Sip domain : ").append(callController != null ? callController.getSipDomain() : "").append("\n\n");
        callInfoBuilder.append("- Sip id : ").append(callController != null ? callController.getSipUser() : "").append("\n\n");
        callInfoBuilder.append("- Sip number : ").append(callController != null ? callController.getSipNumber() : "").append("\n\n");
        // The SIP password is never read from the controller. A fixed mask is written when a
        // controller exists, and an empty value otherwise.
        callInfoBuilder.append("- Sip password : ").append(callController != null ? "********" : "").append("\n\n");
        // The service type, URI scheme, certificate format and media transport getters are
        // rendered through toString(), while the other fields are appended as returned.
        callInfoBuilder.append("- Sip service type : ").append(callController != null ? callController.getServiceType().toString() : "").append("\n\n");
        callInfoBuilder.append("- Sip uri scheme : ").append(callController != null ? callController.getUriScheme().toString() : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate format type : ").append(callController != null ? callController.getCertFormatType().toString() : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate file name : ").append(callController != null ? callController.getCertFileName() : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate file password : ").append(callController != null ? "********" : "").append("\n\n");
        callInfoBuilder.append("- Sip local port : ").append(callController != null ? callController.getSipLocalPort() : "").append("\n\n");
        callInfoBuilder.append("- Sip server port : ").append(callController != null ? callController.getSipServerPort() : "").append("\n\n");
        callInfoBuilder.append("- Sip register expire timer : ").append(callController != null ? callController.getSipRegisterExpireTimer() : "").append("\n\n");
        callInfoBuilder.append("- Sip media transport : ").append(callController != null ? callController.getMediaTransport().toString() : "").append("\n\n");
        callInfoBuilder.append("- Sip media crypto : ").append(callController != null ? callController.getMediaCrypto() : "").append("\n\n");
        return callInfoBuilder.toString();
    }

    /**
     * Same report layout as the CallController overload, but filled from the PushCallController
     * singleton. The singleton is fetched once and reused for every field, and a null instance
     * yields empty values.
     */
    public static String generateCallDebugInfo() {
        PushCallController pushCallController = PushCallController.getInstance();
        StringBuilder callInfoBuilder = new StringBuilder();
        callInfoBuilder.append("- Sip server : ").append(pushCallController != null ? pushCallController.getServer() : "").append("\n\n");
        callInfoBuilder.append("- Sip domain : ").append(pushCallController != null ? pushCallController.getSipDomain() : "").append("\n\n");
        callInfoBuilder.append("- Sip id : ").append(pushCallController != null ? pushCallController.getSipUser() : "").append("\n\n");
        callInfoBuilder.append("- Sip number : ").append(pushCallController != null ? pushCallController.getSipExtension() : "").append("\n\n");
        callInfoBuilder.append("- Sip password : ").append(pushCallController != null ? "********" : "").append("\n\n");
        // The push controller hands back raw stored values. Each one is turned into its
        // CallConstants type through valueOf before it is appended, so the text matches the labels
        // used by the other overload.
        callInfoBuilder.append("- Sip service type : ").append(pushCallController != null ? CallConstants.GenericSipServiceType.valueOf(pushCallController.getServiceType()) : "").append("\n\n");
        callInfoBuilder.append("- Sip uri scheme : ").append(pushCallController != null ? CallConstants.UriScheme.valueOf(pushCallController.getUriScheme()) : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate format type : ").append(pushCallController != null ? CallConstants.CertFormatType.valueOf(pushCallController.getTlsCertFormatType()) : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate file name : ").append(pushCallController != null ? pushCallController.getTlsCertFileName() : "").append("\n\n");
        callInfoBuilder.append("- Sip certificate file password : ").append(pushCallController != null ? "********" : "").append("\n\n");
        callInfoBuilder.append("- Sip local port : ").append(pushCallController != null ? pushCallController.getSipLocalPort() : "").append("\n\n");
        callInfoBuilder.append("- Sip server port : ").append(pushCallController != null ? pushCallController.getSipServerPort() : "").append("\n\n");
        callInfoBuilder.append("- Sip register expire timer : ").append(pushCallController != null ? pushCallController.getSipRegisterExpireTimer() : "").append("\n\n");
        callInfoBuilder.append("- Sip media transport : ").append(pushCallController != null ? CallConstants.MediaTransport.valueOf(pushCallController.getMediaTransport()) : "").append("\n\n");
        callInfoBuilder.append("- Sip media crypto : ").append(pushCallController != null ? CallConstants.MediaCrypto.valueOf(pushCallController.getMediaCrypto()) : "").append("\n\n");
        return callInfoBuilder.toString();
    }
}
