/*
 * Bottom-anchored dialog with a cancel button that dismisses it, plus optional parts: a title, up
 * to three action buttons and a horizontal list of installed apps able to open a given file type.
 * The constructor inflates the layout, stretches the window to full width at the bottom and hides
 * every optional part. Each show method then makes one part visible and wires its label and
 * listener, so callers invoke only the ones they need before showing the dialog. The app chooser
 * derives a MIME type from the file name's extension, asks PackageManager for matching ACTION_VIEW
 * activities, sorts them by display name and reports the tapped one through
 * OnApplicationChooserClick.
 */
package jp.co.brarara.livytalksmof.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jp.co.brarara.core.util.FileUtils;
import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class ActionMenu extends Dialog {
	protected static final String TAG = ActionMenu.class.getSimpleName();
	public interface OnApplicationChooserClick {
		void onApplicationSelected(ResolveInfo app);
	}

	private TextView mBtnAction1;
	private TextView mBtnAction2;
	private TextView mBtnAction3;
	private TextView mBtnCancel;
	private TextView mTvEmpty;
	private TextView mTitle;
	
	private OnApplicationChooserClick mClickListener;
	private HorizontalListView mHorizontalListView;
	
	public ActionMenu(Context context) {
		this(context, R.style.DialogSlideAnim);
	}

	/**
	 * Window attributes are set after setContentView: full width, height wrapping the content,
	 * pinned to the bottom edge. The one-argument constructor supplies the DialogSlideAnim style.
	 */
	public ActionMenu(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_action_menu);
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		
	   	wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
	   	wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);
		initView();
	}

	/**
	 * The title is made visible even when titleId is -1, in which case its layout text is kept.
	 */
	public void showActionTitle(int titleId) {
		ViewUtils.makeViewVisibility(mTitle);
		setLabelForAction(mTitle, titleId);
	}

	public void showActionTitle(CharSequence text) {
		ViewUtils.makeViewVisibility(mTitle);
		mTitle.setText(text);
	}

	/**
	 * The listener is stored before the list is built; if no app matches, initApplicationChooser
	 * hides the list again and shows the empty text instead.
	 */
	public void showApplicationChooser(String fileName, OnApplicationChooserClick listener) {
		ViewUtils.makeViewVisibility(mHorizontalListView);
		mClickListener = listener;
		initApplicationChooser(fileName);
	}

	/**
	 * A false enabled still shows the button, but disabled; a labelId of -1 keeps the label from
	 * the layout.
	 */
	public void showActionFirstButton(boolean enabled, int labelId, View.OnClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnAction1);
		mBtnAction1.setEnabled(enabled);
		setLabelForAction(mBtnAction1, labelId);
		mBtnAction1.setOnClickListener(listener);
	}

	public void showActionSecondButton(boolean enabled, int labelId, View.OnClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnAction2);
		mBtnAction2.setEnabled(enabled);
		setLabelForAction(mBtnAction2, labelId);
		mBtnAction2.setOnClickListener(listener);
	}

	public void showActionThirdButton(boolean enabled, int labelId, View.OnClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnAction3);
		mBtnAction3.setEnabled(enabled);
		setLabelForAction(mBtnAction3, labelId);
		mBtnAction3.setOnClickListener(listener);
	}

	/**
	 * -1 means keep the current text. A string lookup that throws, such as an unknown id, is only
	 * logged, and the label is left unchanged.
	 */
	private void setLabelForAction(TextView btnAction, int resId) {
		if (resId != -1) {
			try {
				String lbl = btnAction.getContext().getResources().getString(resId);
				btnAction.setText(lbl);
			} catch (Exception ex) {
				LogUtils.error(TAG, ex.toString());
			}
		}
	}
	
	/**
	 * Every optional view starts gone, so only the parts turned on by show calls ever appear;
	 * cancel is always visible.
	 */
	private void initView() {
		mTitle = (TextView) findViewById(R.id.tvActionTitle);
		mBtnAction1 = (TextView) findViewById(R.id.btnAction1);
		mBtnAction2 = (TextView) findViewById(R.id.btnAction2);
		mBtnAction3 = (TextView) findViewById(R.id.btnAction3);
		mBtnCancel = (TextView) findViewById(R.id.btnCancel);
		mTvEmpty = (TextView) findViewById(R.id.tvEmpty);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.lvApplication);

		ViewUtils.makeViewGone(mTitle);
		ViewUtils.makeViewGone(mTvEmpty);
		ViewUtils.makeViewGone(mBtnAction1);
		ViewUtils.makeViewGone(mBtnAction2);
		ViewUtils.makeViewGone(mBtnAction3);
		ViewUtils.makeViewGone(mHorizontalListView);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initApplicationChooser(String fileName) {
		MimeTypeMap map = MimeTypeMap.getSingleton();
	    String fileExtension = FileUtils.getFileExt(fileName);
	    String type = map.getMimeTypeFromExtension(fileExtension);
	    final PackageManager pm = getContext().getPackageManager();
		List<ResolveInfo> launchAppList = null;
	    // An extension with no known MIME type skips the query entirely, leaving the list null,
	    // which leads to the empty message below.
	    if (!TextUtils.isEmpty(type)) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    // The intent carries a file URI with the same extension as fileName together with the
		    // MIME type, so activities are matched on both.
		    String tempFilePath = Environment.getExternalStorageState() + File.separator + "temp." + fileExtension;
		    File tempFile = FileUtils.createFile(tempFilePath);
		    intent.setDataAndType(Uri.fromFile(tempFile),type);
		    // MATCH_DEFAULT_ONLY keeps only activities accepting CATEGORY_DEFAULT, the ones an
		    // implicit startActivity call can resolve to.
		    launchAppList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    }
    	if (launchAppList == null || launchAppList.isEmpty()) {
			ViewUtils.makeViewVisibility(mTvEmpty);
			ViewUtils.makeViewGone(mHorizontalListView);
    	} else {
    		ViewUtils.makeViewVisibility(mHorizontalListView);
    		ViewUtils.makeViewGone(mTvEmpty);
    		// Sorted in place by each app's label as loaded through the PackageManager.
    		Collections.sort(launchAppList, new ResolveInfo.DisplayNameComparator(pm));
    		final AppAdapter adapter = new AppAdapter(getContext(), pm, launchAppList);
    		mHorizontalListView.setAdapter(adapter);
    		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView,
						View existingView, int position, long l) {
					// mClickListener is read at tap time, so a later showApplicationChooser call's
					// listener takes effect; a null listener makes taps do nothing.
					ResolveInfo resolveInfo = adapter.getItem(position);
					if (mClickListener != null) {
						mClickListener.onApplicationSelected(resolveInfo);
					}
				}
			});
	    }
	}

	/**
	 * Reuses recycled rows when the list offers one, and binds a label and icon for each app.
	 */
	class AppAdapter extends ArrayAdapter<ResolveInfo> {
		private PackageManager pm = null;

		AppAdapter(Context context, PackageManager pm,
				List<ResolveInfo> apps) {
			super(context, R.layout.list_row_application, apps);
			this.pm = pm;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = newView(parent);
			}
			bindView(position, convertView);
			return (convertView);
		}

		private View newView(ViewGroup parent) {
			return (LayoutInflater.from(getContext()).inflate(
					R.layout.list_row_application, parent, false));
		}

		/**
		 * Label and icon are loaded from the PackageManager on every bind, recycled rows included.
		 */
		private void bindView(int position, View row) {
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(getItem(position).loadLabel(pm));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageDrawable(getItem(position).loadIcon(pm));
		}
	}
}
