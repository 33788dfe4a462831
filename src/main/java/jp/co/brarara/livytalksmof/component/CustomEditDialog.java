/*
 * Text-input dialog that spans the screen width, centred, with an optional title, a negative
 * button and a positive button. The title and the negative button start hidden and appear only
 * once their setters are called. A tap on either button runs that button's listener, if one is
 * set, and then always dismisses the dialog. Callers read the entered text through getInputtedText
 * or getInputView.
 */
package jp.co.brarara.livytalksmof.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Custom edit dialog layout
 */
public class CustomEditDialog extends Dialog implements View.OnClickListener {
	protected static final String TAG = CustomEditDialog.class.getSimpleName();

	private TextView mEditTitle;
	private EditText mInputView;
	private TextView mBtnNegative, mBtnPositive;

	private OnButtonClickListener mOnButtonNegativeClick, mOnButtonPositiveClick;

	public CustomEditDialog(Context context) {
		this(context, R.style.DialogTransparentNoTitle);
	}

	public CustomEditDialog(Context context, int themeResId) {
		super(context, themeResId);
		// The content view must be set before initView, because initView looks up its children by
		// ID.
		setContentView(R.layout.edit_dialog_layout);

		Window window = getWindow();
		// Overriding the window attributes makes the dialog as wide as the screen and only as tall
		// as its content.
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		wlp.gravity = Gravity.CENTER;
		window.setAttributes(wlp);

		initView();
	}

	private void initView() {
		mEditTitle = (TextView) findViewById(R.id.tvEditTitle);
		mInputView = (EditText) findViewById(R.id.tvInput);
		mBtnNegative = (TextView) findViewById(R.id.btnNegative);
		mBtnPositive = (TextView) findViewById(R.id.btnPositive);

		// Hidden by default; setTitle and setButtonNegative make them visible again.
		ViewUtils.makeViewGone(mEditTitle);
		ViewUtils.makeViewGone(mBtnNegative);

		mBtnNegative.setOnClickListener(this);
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
	 * The title goes into the layout's own text view rather than the window title that Dialog
	 * would normally use.
	 */
	@Override
	public void setTitle(CharSequence title) {
		ViewUtils.makeViewVisibility(mEditTitle);
		mEditTitle.setText(title);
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
	 * Get inputted text
	 * 
	 * @return
	 */
	public String getInputtedText() {
		// Returns the current field contents as a plain String; an empty field gives an empty
		// string.
		return mInputView.getText().toString();
	}

	/**
	 * Set negative button's handler and text
	 * @param buttonLabel
	 * @param listener
	 */
	public void setButtonNegative(CharSequence buttonLabel, OnButtonClickListener listener) {
		ViewUtils.makeViewVisibility(mBtnNegative);
		mBtnNegative.setText(buttonLabel);
		mOnButtonNegativeClick = listener;
	}

	/**
	 * Set negative button's handler and text with resource ID
	 * @param buttonLabelId
	 * @param listener
	 */
	public void setButtonNegative(int buttonLabelId, OnButtonClickListener listener) {
		setButtonNegative(getContext().getText(buttonLabelId), listener);
	}

	/**
	 * Set positive button's handler and text
	 * @param buttonLabel
	 * @param listener
	 */
	public void setButtonPositive(CharSequence buttonLabel, OnButtonClickListener listener) {
		// The positive button is not hidden in initView, so this call mostly sets its label and
		// listener.
		ViewUtils.makeViewVisibility(mBtnPositive);
		mBtnPositive.setText(buttonLabel);
		mOnButtonPositiveClick = listener;
	}

	/**
	 * Set positive button's handler and text with resource ID
	 * @param buttonLabelId
	 * @param listener
	 */
	public void setButtonPositive(int buttonLabelId, OnButtonClickListener listener) {
		setButtonPositive(getContext().getText(buttonLabelId), listener);
	}

	/**
	 * Get input view
	 * 
	 * @return
	 */
	public EditText getInputView() {
		return mInputView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNegative:
			if (mOnButtonNegativeClick != null) {
				mOnButtonNegativeClick.onClick(this);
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

		// Dismissal comes after the listener call, so the listener can still read the input while
		// the dialog is showing, and a button without a listener still closes the dialog.
		dismiss();
	}

	public interface OnButtonClickListener {
		public void onClick(CustomEditDialog dialog);
	}
}
