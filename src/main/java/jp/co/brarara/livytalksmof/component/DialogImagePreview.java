/*
 * Full-screen image preview that downloads an image and lets the user close it from a sliding
 * navigation bar. loadImage accepts only a valid URL; loadBitmap then hides the image, starts a
 * download through FileDownloadManager and shows percentage progress, and on completion shows the
 * image and reports success or failure to the caller's OnLoadImage. The bar holding the close
 * button starts hidden, is toggled by taps on the background or the image, and is revealed by the
 * back key, which never dismisses the dialog.
 */
package jp.co.brarara.livytalksmof.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.brarara.core.http.FileDownloadManager;
import jp.co.brarara.core.util.DeviceUtil;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;
import jp.co.brarara.livytalksmof.util.WebUtils;

/**
 * Dialog Image Preview
 * Animate to show navigation when pressing back key, toggle it when tapping on the image
 */
public class DialogImagePreview extends Dialog implements DialogInterface.OnKeyListener {

	private TouchImageView mImageView;
	private View mNavigationBar;
	private ImageView mBtnClose;
	private ProgressBar mProgressBar;
	private TextView mTvLoading;
	private String mImagePath = "";
	private String mImageName = "";
	/**
	 * Handle to the pending download, or null when none is pending, so cancelTaskDownloadImage can
	 * be called more than once.
	 */
	private AsyncTask<String, Integer, Bitmap> mAsyncTaskDownloadImage;

	private OnDialogImagePreviewClick mCliskListener;

	public DialogImagePreview(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.dialog_image_preview);
		// remove back button dismiss
		setCancelable(false);

		// initView also registers the key listener that makes back presses reveal the bar, because
		// cancelable has been turned off.
		initView();
	}

	public DialogImagePreview(Context context) {
		this(context, R.style.FullscreenImagePreview);
	}

	/**
	 * Set OnDialogImagePreviewClick listener
	 *
	 * @param listener
	 */
	public void setOnDialogImagePreviewClick(OnDialogImagePreviewClick listener) {
		mCliskListener = listener;
	}

	/**
	 * Set image name passed to the image downloader
	 * @param name
	 */
	public void setImageName(String name)	{
		mImageName = name;
	}

	/**
	 * Show bitmap in image view
	 *
	 * @param bitmap
	 */
	public void showBitmap(Bitmap bitmap) {
		// A null bitmap is ignored, leaving any image shown before.
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	public void loadImage(String path,  OnLoadImage listener) {
		// An invalid URL is ignored: nothing is loaded and the listener is never called.
		if (WebUtils.isValidUrl(path)) {
			mImagePath = path;
			loadBitmap(listener);
		}
	}

	/**
	 * Init views
	 */
	private void initView() {
		mNavigationBar = findViewById(R.id.navigationBar);
		mImageView = (TouchImageView) findViewById(R.id.touchImageView);
		mBtnClose = (ImageView) findViewById(R.id.btnClose);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mTvLoading = (TextView) findViewById(R.id.tvLoading);

		showNavigationBar(false);
		setOnKeyListener(this);
		mBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels any download still running before notifying the listener and dismissing.
				cancelTaskDownloadImage();
				if (mCliskListener != null) {
					mCliskListener.onCloseButtonClick(v);
				}
				dismiss();
			}
		});

		findViewById(R.id.imagePreviewLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateNavigationBar();
			}
		});

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateNavigationBar();
			}
		});

		mImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mCliskListener != null) {
					mCliskListener.onImagePreviewLongClick(v);
				}
				// Returning true consumes the long press, so the image's click listener does not
				// also toggle the bar.
				return true;
			}
		});
	}

	/**
	 * Load Image
	 * @param listener
	 */
	private void loadBitmap(final OnLoadImage listener) {
		int screenWidth = DeviceUtil.getScreenWidth(getContext());
		int screenHeight = DeviceUtil.getScreenHeight(getContext());
		ViewUtils.makeViewGone(mImageView);
		// Fills the percentage placeholder with an empty string until the first progress update
		// arrives.
		mTvLoading.setText(String.format(getContext().getString(R.string.loading_percent), ""));

		mAsyncTaskDownloadImage = FileDownloadManager.getInstance().loadImage(getContext(), mImagePath, mImageName, screenWidth, screenHeight, new FileDownloadManager.OnLoadFile<Bitmap>() {

			@Override
			public void onLoadFileProgress(int progress) {
				// For progress 42, this shows the loading text followed by "42%".
				mTvLoading.setText(getContext().getString(R.string.loading) + progress + "%");
			}

			@Override
			public void onLoadFileFailed(String url, FileDownloadManager.ErrorCode errorCode) {
				if (listener != null) {
					listener.onLoadImageFailed(url, errorCode);
				}
				cancelTaskDownloadImage();
			}

			@Override
			public void onLoadFile(String url, Bitmap result) {
				ViewUtils.makeViewVisibility(mImageView);
				ViewUtils.makeViewGone(mProgressBar);
				ViewUtils.makeViewGone(mTvLoading);

				// A null result counts as a failed download and is reported with FAILED_DOWNLOAD.
				if (result == null) {
					if (listener != null) {
						listener.onLoadImageFailed(url, FileDownloadManager.ErrorCode.FAILED_DOWNLOAD);
					}
				} else {
					mImageView.setImageBitmap(result);
					if (listener != null) {
						listener.onLoadImageSuccessful(url, result);
					}
				}

				// The task has already finished, so this call just drops the reference.
				cancelTaskDownloadImage();
			}
		});
	}

	private void cancelTaskDownloadImage() {
		if (mAsyncTaskDownloadImage != null) {
			mAsyncTaskDownloadImage.cancel(true);
			mAsyncTaskDownloadImage = null;
		}
	}

	/**
	 * Validate navigation bar when tap on view
	 */
	private synchronized void validateNavigationBar() {
		// if the navigation bar is hidden, then show it
		showNavigationBar(mNavigationBar.getVisibility() == View.GONE);
	}

	/**
	 * Handle visibility of navigation bar
	 *
	 * @param isVisible
	 */
	private void showNavigationBar(boolean isVisible) {
		// Nothing happens when the bar's shown state already matches the request, so repeated
		// calls do not restart the animation.
		if (mNavigationBar.isShown() != isVisible) {
			if (isVisible) {
				mNavigationBar
						.animate()
						.translationY(mNavigationBar.getLayoutParams().height)
						.alpha(1.0f)
						.setListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationStart(Animator animation) {
								super.onAnimationStart(animation);
								// The bar is made visible at alpha 0 when the animation starts, so
								// it fades in instead of appearing at once.
								ViewUtils.makeViewVisibility(mNavigationBar);
								mNavigationBar.setAlpha(0.0f);
							}
						});
			} else {
				mNavigationBar.animate().translationY(0).alpha(0.0f).setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// The bar becomes GONE only when the fade-out ends; until then
						// validateNavigationBar does not see it as GONE.
						ViewUtils.makeViewGone(mNavigationBar);
					}
				});
			}
		}
	}

	// Listener interface for clicking handler
	public interface OnDialogImagePreviewClick {
		public void onImagePreviewLongClick(View v);

		public void onCloseButtonClick(View v);
	}

	public interface OnLoadImage {
		/**
		 * Handle load image failed
		 * @param url
		 * @param errorCode
		 */
		public void onLoadImageFailed(String url, FileDownloadManager.ErrorCode errorCode);

		/**
		 * Handle load image successful
		 * @param url
		 * @param bitmap
		 */
		public void onLoadImageSuccessful(String url, Bitmap bitmap);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so it only reveals the bar; both the key-down and key-up events
			// reach this branch.
			showNavigationBar(true);
			return true;
		}

		return false;
	}

}
