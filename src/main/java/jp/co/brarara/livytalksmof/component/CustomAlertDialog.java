package jp.co.brarara.livytalksmof.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Custom alert dialog layout
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Dialog whose title and negative and neutral buttons stay hidden until a setter supplies
	 * them; the positive button is always shown.
	 */
	protected static final String TAG = CustomAlertDialog.class.getSimpleName();

	private TextView mAlertTitle, mAlertMessage, mBtnNeutral, mBtnNegative, mBtnPositive;

	private OnButtonClickListener mOnButtonNegativeClick, mOnButtonNeutralClick, mOnButtonPositiveClick;

	public CustomAlertDialog(Context context) {
		this(context, R.style.DialogTransparentNoTitle);
	}

	public CustomAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
		setContentView(R.layout.alert_dialog_layout);

		// Window attributes are changed after setContentView so the dialog spans the full width,
		// keeps its content height and sits centred.
		Window window = getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);

		initView();
	}

	private void initView() {
		mAlertTitle = (TextView)findViewById(R.id.tvAlertTitle);
		mAlertMessage = (TextView)findViewById(R.id.tvAlertMessage);
		mBtnNegative = (TextView)findViewById(R.id.btnNegative);
		mBtnNeutral = (TextView)findViewById(R.id.btnNeutral);
		mBtnPositive = (TextView)findViewById(R.id.btnPositive);

		// Title, negative and neutral stay gone until their setters make them visible.
		ViewUtils.makeViewGone(mAlertTitle);
		ViewUtils.makeViewGone(mBtnNegative);
		ViewUtils.makeViewGone(mBtnNeutral);

		mBtnNegative.setOnClickListener(this);
		mBtnNeutral.setOnClickListener(this);
		mBtnPositive.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	/**
	 * Overridden so the title goes to the layout's own text view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		ViewUtils.makeViewVisibility(mAlertTitle);
		mAlertTitle.setText(title);
	}

	/**
	 * Set title with resource ID
	 * @param titleId
	 */
	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	/**
	 * Set message
	 * @param message
	 */
	public void setMessage(CharSequence message) {
		mAlertMessage.setText(message);
	}

	/**
	 * Set message with resource ID
	 * @param messageId
	 */
	public void setMessage(int messageId) {
		setMessage(getContext().getText(messageId));
	}

	/**
	 * Set negative button handler and text
	 * @param buttonLabel
	 * @param listener
	 */
	public void setButtonNegative(CharSequence buttonLabel, OnButtonClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnNegative);
		mBtnNegative.setText(buttonLabel);
		mOnButtonNegativeClick = listener;
	}

	/**
	 * Set negative button handler and text with resource label id
	 * @param buttonLabelId
	 * @param listener
	 */
	public void setButtonNegative(int buttonLabelId, OnButtonClickListener listener) {
		setButtonNegative(getContext().getText(buttonLabelId), listener);
	}

	/**
	 * Set neutral button's handler and text
	 * @param buttonLabel
	 * @param listener
	 */
	public void setButtonNeutral(CharSequence buttonLabel, OnButtonClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnNeutral);
		mBtnNeutral.setText(buttonLabel);
		mOnButtonNeutralClick = listener;
	}

	/**
	 * Set neutral button's handler and text with resource label id
	 * @param buttonLabelId
	 * @param listener
	 */
	public void setButtonNeutral(int buttonLabelId, OnButtonClickListener listener) {
		setButtonNeutral(getContext().getText(buttonLabelId), listener);
	}

	/**
	 * Set positive button's handler and text
	 * @param buttonLabel
	 * @param listener
	 */
	public void setButtonPositive(CharSequence buttonLabel, OnButtonClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnPositive);
		mBtnPositive.setText(buttonLabel);
		mOnButtonPositiveClick = listener;
	}

	/**
	 * Set positive button's handler and text with resource label id
	 * @param buttonLabelId
	 * @param listener
	 */
	public void setButtonPositive(int buttonLabelId, OnButtonClickListener listener) {
		setButtonPositive(getContext().getText(buttonLabelId), listener);
	}

	/**
	 * Each button calls only its own listener, and a button with no listener does nothing beyond
	 * closing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNegative:
			if (mOnButtonNegativeClick != null) {
				mOnButtonNegativeClick.onClick(this);
			}
			break;

		case R.id.btnNeutral:
			if (mOnButtonNeutralClick != null) {
				mOnButtonNeutralClick.onClick(this);
			}
			break;

		case R.id.btnPositive:
			if (mOnButtonPositiveClick != null) {
				mOnButtonPositiveClick.onClick(this);
			}
			break;

		default:
			break;
		}

		// Runs after any listener, so every button press closes the dialog.
		dismiss();
	}

	public interface OnButtonClickListener {
		public void onClick(CustomAlertDialog dialog);
	}
}
