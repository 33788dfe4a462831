/*
 * Keypad view that inflates a twelve-key DTMF layout into itself, echoes the pressed keys in a
 * text field and forwards each key to a listener. A static table maps each button ID to its
 * character. onFinishInflate finds the display and wires all twelve buttons to one click handler,
 * which updates the display before calling the listener.
 */
package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;

public class DtmfView extends LinearLayout {
	private static final String TAG = DtmfView.class.getSimpleName();
	/**
	 * Maps button view IDs to digits, '*' and '#'; the click handler depends on every wired button
	 * having an entry here.
	 */
	private static final SparseArray<Character> Buttons = new SparseArray<Character>();
	static {
		Buttons.append(R.id.btn_dtmf_1, '1');
		Buttons.append(R.id.btn_dtmf_2, '2');
		Buttons.append(R.id.btn_dtmf_3, '3');
		Buttons.append(R.id.btn_dtmf_4, '4');
		Buttons.append(R.id.btn_dtmf_5, '5');
		Buttons.append(R.id.btn_dtmf_6, '6');
		Buttons.append(R.id.btn_dtmf_7, '7');
		Buttons.append(R.id.btn_dtmf_8, '8');
		Buttons.append(R.id.btn_dtmf_9, '9');
		Buttons.append(R.id.btn_dtmf_s, '*');
		Buttons.append(R.id.btn_dtmf_0, '0');
		Buttons.append(R.id.btn_dtmf_p, '#');
	}

	/**
	 * Caps the echoed string; once the cap is reached, the oldest character is dropped for each
	 * new one.
	 */
	private final int Max_Dtmf_Length = 32;

	public interface OnDTMFButtonClick {
		public void onDTMFClick(char key);
	}

	private OnDTMFButtonClick mListener;
	private TextView mEditDtmf;
	/**
	 * Holds only what the display shows; clearDtmfText resets both.
	 */
	private String mSentDtmf = "";

	public DtmfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dial_dtmf, this, true);
	}

	public void setOnDTMFButtonClick(OnDTMFButtonClick listener) {
		mListener = listener;
	}

	public void clearDtmfText() {
		mSentDtmf = "";
		mEditDtmf.setText("");
	}

	View.OnClickListener dtmfBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The boxed Character from the table is unboxed here.
			char code = Buttons.get(v.getId());

			// Show sending dtmf code
			setTextView(code);

			if (mListener != null) {
				mListener.onDTMFClick(code);
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mEditDtmf = (TextView)findViewById(R.id.dial_input);
		findViewById(R.id.btn_dtmf_0).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_1).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_2).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_3).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_4).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_5).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_6).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_7).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_8).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_9).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_p).setOnClickListener(dtmfBtnClick);
		findViewById(R.id.btn_dtmf_s).setOnClickListener(dtmfBtnClick);
	}

	/**
	 * Set dtmf view with dtmf key
	 * @param code
	 */
	private void setTextView(char code) {
		// Example: with 32 characters shown, pressing '#' drops the first character and appends
		// '#', so the length stays 32.
		if (mSentDtmf.length() >= Max_Dtmf_Length) {
			mSentDtmf = mSentDtmf.substring(1);
		}

		mSentDtmf += code;
		mEditDtmf.setText(mSentDtmf);
	}
}
