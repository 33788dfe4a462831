/*
 * Reads a bundled HTML asset into memory when the fragment is created, and shows it in a WebView
 * once the view is built. onCreate fills the shared builder and onCreateView only passes its text
 * to the WebView, so the asset is read before the view exists. onResume sets the top-bar title
 * each time the screen comes back.
 */
package jp.co.brarara.livytalksmof.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

public class LicenseFragment extends TopBarFragment {

  private static final String TAG = LicenseFragment.class.getSimpleName();

  private StringBuilder mLicenseInfo;

  private final String ENCODING_NAME = "UTF-8";

  private final String FILE_TYPE = "text/html";

  private final String ASSET_FILE_NAME = "copyrights_android.html";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A new builder on each onCreate, so a recreated fragment reads the asset again instead of
    // appending to an old copy.
    mLicenseInfo = new StringBuilder();

    try {
      final InputStream inputStream =
          getActivity().getAssets().open(ASSET_FILE_NAME);
      final BufferedReader reader =
          new BufferedReader(new InputStreamReader(inputStream, ENCODING_NAME));

      String str = "";

      // readLine drops line terminators, so the lines are joined with nothing between them before
      // being handed to the WebView as one string.
      while ((str = reader.readLine()) != null) {
        mLicenseInfo.append(str);
      }
      reader.close();

    } catch (IOException ex) {
      // On a read failure the error is only logged, and the builder keeps whatever was read before
      // it, possibly nothing, so the WebView shows a partial or empty page.
      LogUtils.error(TAG, ex.toString());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View rootView =
        inflater.inflate(R.layout.license_fragment, container, false);
    final WebView licensePage =
        (WebView) rootView.findViewById(R.id.webViewLicense);
    licensePage.getSettings().setDefaultTextEncodingName(ENCODING_NAME);
    // A null base URL and history URL load the string directly as text/html in UTF-8, matching the
    // encoding used when reading the asset.
    licensePage.loadDataWithBaseURL(
        null, mLicenseInfo.toString(), FILE_TYPE, ENCODING_NAME, null);

    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    showTitle(R.string.setting_license);
  }
}
