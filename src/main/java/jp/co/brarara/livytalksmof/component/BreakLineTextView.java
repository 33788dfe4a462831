/*
 * Lays out a list of strings as comma-separated text broken onto lines that fit the view's width.
 * setStrings stores the list and requests layout; each onMeasure rebuilds the text with
 * formatText, which packs whole items per line and passes any item too wide by itself to wrapText,
 * which splits it character by character.
 */
package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.List;

import jp.co.brarara.core.component.PressedStateTextView;

/**
 * Custom text view displaying/wrapping text into multiline
 */
public class BreakLineTextView extends PressedStateTextView {
	String mBreakLineChar = ",";
	List<String> mStringArr;

	public BreakLineTextView(Context context) {
		super(context, null, -1);
	}


	public BreakLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs, -1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs after super.onMeasure because formatText needs the measured width; a null list
		// gives an empty string, which clears the text.
		String text = formatText();
		setText(text);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setStrings(List<String> arr) {
		mStringArr = arr;
		requestLayout();
		invalidate();
	}

	/**
	 * Wrap text to the applied width
	 * Return two elements: the wrapped text and the remaining text
	 * @param str
	 * @param width
	 * @return
	 */
	protected String[] wrapText(String str, float width) {
		String[] ret = new String[2];
		String text = "";
		String line = "";
		String remain ="";
		for (int i = 0; i < str.length(); i++) {
			String tmp = line;
			tmp += str.charAt(i);
			float textWidth3 = getPaint().measureText(tmp);
			// The i > 0 check keeps at least one character per line, so a single character wider
			// than the width cannot stall the split.
			if (textWidth3 >= width && i > 0) {
				text += line + "\n";
				remain = str.substring(i, str.length()).trim();
				break;
			} else {
				line = tmp;
				if (i == str.length() - 1) {
					text += line;
				}
			}
		}
		ret[0] = text;
		ret[1] = remain;

		// Recursing on the remainder until it fits leaves every full line, each ending in a
		// newline, in ret[0] and the last partial line in ret[1].
		while (!ret[1].isEmpty() && getPaint().measureText(ret[1]) > width) {
			String[] ret2 = wrapText(remain, width);
			ret[0] = ret[0] +ret2[0];
			ret[1] = ret2[1];
		}
		return ret;
	}

	/**
	 * Format the text to include new line breaks
	 * @return
	 */
	protected String formatText() {
		String text = "";
		Drawable[] drawable = getCompoundDrawables();
		float drawableWidth = 0.0f;
		if (drawable[2] != null) {
			drawableWidth = drawable[2].getIntrinsicWidth();
		}
		// Index 2 of getCompoundDrawables is the right-hand drawable; only it and the horizontal
		// padding are taken off the width.
		float width = getMeasuredWidth() - drawableWidth - getPaddingLeft() - getPaddingRight();
		if (mStringArr != null) {
			String lineText = "";
			for (int i =0; i < mStringArr.size(); i++) {
				String tmp = lineText;
				tmp += mStringArr.get(i).trim();
				if (i != mStringArr.size() - 1) {
					tmp += mBreakLineChar +" ";
				}
				float textWidth = getPaint().measureText(tmp);
				// Example: at width 100, if "Tokyo, " measures 60 and "Tokyo, Osaka, " measures
				// 120, "Tokyo," is emitted with its trailing space trimmed and "Osaka, " starts
				// the next line.
				if (textWidth >= width) {
					if (!TextUtils.isEmpty(lineText)) {
						lineText = lineText.trim();
						text += lineText + "\n";
					}
					lineText = mStringArr.get(i).trim();
					float textWidth2 = getPaint().measureText(lineText);
					if (textWidth2 >= width) {
						String[] strs = wrapText(lineText, width);
						text += strs[0];
						lineText = strs[1];
					}
					if (i != mStringArr.size() - 1) {
						lineText += mBreakLineChar +" ";
					}

					if (i == mStringArr.size() - 1) {
						text += lineText;
					}

				} else {
					lineText = tmp;
					if (i == mStringArr.size() - 1) {
						text += lineText;
					}
				}
			}
		}
		return text;
	}
}
