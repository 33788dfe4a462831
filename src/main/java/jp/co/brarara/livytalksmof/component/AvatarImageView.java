/*
 * Square image view that loads a remote image through FileDownloadManager and shows it only when
 * the result arrives for the URL it still expects. mUrl and mTaskLoadBitmap track a single pending
 * load: loadImage cancels any earlier task and records the new URL. Direct image setters, a failed
 * load and detaching from the window all cancel the task and clear mUrl, so a late result from an
 * older request is dropped in onLoadFile.
 */
package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.File;

import jp.co.brarara.core.component.SquareImageView;
import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;

public class AvatarImageView extends SquareImageView implements FileDownloadManager.OnLoadFile<Bitmap> {
	public interface OnLoadedImage {
		void onLoadedImage();
	}

	private AsyncTask<String, Integer, Bitmap> mTaskLoadBitmap;
	private OnLoadedImage mOnLoadedImage;
	private String mUrl;
	
	public AvatarImageView(Context context) {
		this(context, null, -1);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An image set directly always replaces any pending download.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		cancelLoadImageTask();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		cancelLoadImageTask();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		cancelLoadImageTask();
	}
	
	public void loadImage(String url, int reqWidth, int reqHeight) {
		loadImage(url, reqWidth, reqHeight, null);
	}

	/**
	 * The listener is tied to this load alone: the next loadImage call replaces it and detaching
	 * clears it.
	 */
	public void loadImage(String url, int reqWidth, int reqHeight, OnLoadedImage onLoadedImage) {
		cancelLoadImageTask();

		mUrl = makeValidateImageUrl(url);
		mTaskLoadBitmap = FileDownloadManager.getInstance().loadAvatar(this, mUrl, reqWidth, reqHeight);
		mOnLoadedImage = onLoadedImage;
	}

	@Override
	public void onLoadFile(String url, Bitmap bitmap) {
		// mUrl holds the normalized URL and becomes "" after any cancel, so stale callbacks fail
		// this test; a null bitmap is ignored. setImageBitmap itself clears mUrl, so a repeated
		// callback for the same URL does nothing.
		if (mUrl.equals(url) && bitmap != null) {
			setImageBitmap(bitmap);
			if (mOnLoadedImage != null) {
				mOnLoadedImage.onLoadedImage();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		cancelLoadImageTask();
		mOnLoadedImage = null;
		super.onDetachedFromWindow();
	}

	@Override
	public void onLoadFileProgress(int progress) {
	}

	@Override
	public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
		cancelLoadImageTask();
	}
	
	/**
	 * A task that is already cancelled is not cancelled again; mUrl is cleared in every case.
	 */
	private void cancelLoadImageTask() {
		if (mTaskLoadBitmap != null && !mTaskLoadBitmap.isCancelled()) {
			mTaskLoadBitmap.cancel(true);
		}
		mUrl = "";
	}
	
	/**
	 * Lowercases the whole URL, then prefixes it with the server URL and a separator unless it
	 * already contains that server URL: for server S, "img/a.png" becomes S + "/img/a.png". An
	 * empty URL is returned empty.
	 */
	public String makeValidateImageUrl(String url) {
		String validateUrl = url.toLowerCase();

		final String serverUrl  = LoginController.getInstance().getServerUrl(getContext().getApplicationContext()).toLowerCase();
		// prefix urls that don't contain the server url with it
		if (!TextUtils.isEmpty(validateUrl) && !validateUrl.contains(serverUrl)) {
			validateUrl = serverUrl + File.separator + validateUrl;
    	}
    	return validateUrl;
	}
}
