/*
 * Draws a vertical index strip of letters and jumps a linked ListView to the section of the
 * touched letter. The letter set follows the locale, and draw spreads the letters evenly over the
 * height left after top and bottom padding. When the whole set does not fit at the text size,
 * getStepUnit picks a step so that only letters at multiples of it are drawn, with a dot between
 * them. A touch maps its y position to a letter index, and the list's adapter, which must
 * implement SectionIndexer, turns that letter into a list position.
 */
package jp.co.brarara.livytalksmof.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import java.util.Locale;

import jp.co.brarara.core.util.Util;

public class AlphabeticalScrollBar extends View {
	/**
	 * Both sets hold 12 entries and end with '#', which getStepUnit relies on through their
	 * length.
	 */
	public static final char sJapaneseLetter[] = {'あ','か','さ','た','な','は','ま','や','ら','わ', 'A', '#'};
	public static final char sEnglishLetter[] = {'A','C','F','H','K','M','P','R','U', 'W','Z', '#'};

	private final Locale DEFAULT_LOCALE = Locale.JAPANESE;
	private final String DOT_SYMBOL = "•";
	private final int DEFAULT_BACKGROUND = Color.WHITE;
	private final int DEFAULT_TEXT_COLOR = Color.BLACK;
	private final int DEFAULT_TEXT_SELECTED_COLOR = Color.RED;
	private final int CHARACTER_TEXT_SIZE_DP = 14;
	private final int PADDING_DP = 10;

	public char[] mLetter;
	private int mBackground = DEFAULT_BACKGROUND;
	private int mTextColor = DEFAULT_TEXT_COLOR;
	private int mTextSelectedColor = DEFAULT_TEXT_SELECTED_COLOR;
	/**
	 * -1 means no letter is highlighted; touches set it to the chosen index.
	 */
	private int mChoose = -1;
	private ListView list;
	private SectionIndexer sectionIndexter;

	public AlphabeticalScrollBar(Context context) {
		this(context, null);

	}

	public AlphabeticalScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlphabeticalScrollBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLocale(DEFAULT_LOCALE);
	}

	/**
	 * Languages other than English and Japanese keep the current set; the constructor applies
	 * Japanese first, so mLetter is never null.
	 */
	public void setLocale(Locale locale) {
		if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			mLetter = sEnglishLetter;
		} else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
			mLetter = sJapaneseLetter;
		}
		invalidate();
	}

	/**
	 * The value goes straight to Canvas.drawColor, so it is read as an ARGB color; no redraw is
	 * requested here.
	 */
	public void setBackground(int resId) {
		mBackground = resId;
	}

	public void setTextColor(int resId) {
		mTextColor = resId;
	}

	public void setTextSelectedColor(int resId) {
		mTextSelectedColor = resId;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(mBackground);
		Paint paint = new Paint();

		float viewHeight = getHeight() - dpToPixel(PADDING_DP) * 2;
		// Nothing is drawn when the content height is under three rows of text, e.g. below 42dp at
		// the 14dp text size.
		if (viewHeight < (dpToPixel(CHARACTER_TEXT_SIZE_DP) * 3)) {
			return;
		}

		// Row i has its baseline at (i + 1) * textHeight plus the top padding.
		float textHeight = viewHeight / (float) mLetter.length;
		int stepUnit = getStepUnit(viewHeight);
		int width = getWidth();
		float temp = 0.0f;

		for (int i = 0; i < mLetter.length; i++) {
			int balance = i % stepUnit;

			if (balance == 0 || balance == stepUnit - 1) {//draw sep char and bold char
				paint.setColor(mTextColor);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setAntiAlias(true);
				paint.setTextSize(dpToPixel(CHARACTER_TEXT_SIZE_DP));
				if (i == mChoose) {
					paint.setColor(mTextSelectedColor);
					paint.setFakeBoldText(true);
				}

				String text = String.valueOf(mLetter[i]);
				float yPos = (float) i * textHeight + textHeight;

				// The dot is placed halfway between the first and last skipped rows of the step,
				// using temp saved at balance 1.
				if (stepUnit != 1 && balance == stepUnit - 1) {
					text = DOT_SYMBOL;// the last letter of each step is drawn as a dot between the shown letters
					yPos = (yPos + temp) / 2.0f;
				}

				yPos = yPos + dpToPixel(PADDING_DP);
				float xPos = width / 2 - paint.measureText(text) / 2.0f;
				canvas.drawText(text, xPos, yPos, paint);
				// Reset so the selected color and fake bold never carry over into the next letter.
				paint.reset();
				
			} else if (balance == 1) {
				temp = (float) i * textHeight + textHeight;
			}
		}
	}

	/**
	 * For a 12-letter set, 11 has only the divisors 11 and 1, so any set that does not fit gives
	 * step 11. Example: 12 letters at 14dp need 168dp; with less room, only the first letter, a
	 * dot and '#' are drawn.
	 */
	private int getStepUnit(float layoutHeight) {
		int step = 1;
		int h = dpToPixel(CHARACTER_TEXT_SIZE_DP) * mLetter.length;

		if (h >= layoutHeight) {
			step = mLetter.length - 1;
			for (int i = (mLetter.length - 1); i > 0; i--) { //search step to down
				if ((mLetter.length - 1) % i == 0 ) {
					int charCount = ((mLetter.length - 1) / i) * 2 + 1; // (index - 1) /step * 2 + 1
					float totalHeight = dpToPixel(CHARACTER_TEXT_SIZE_DP) * charCount;

					if (totalHeight > layoutHeight) { //return number step min 
						return step;
					}
					step = i;
				}
			}
		}
		return step;
	}
	
	private int dpToPixel(int dp) {
		return Util.convertDpToPixel(getContext(), dp);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		final int oldChoose = mChoose;
		// touchedIndex scales y over the content height; with 240px of content and 12 letters, y =
		// 100 gives 5, and values outside the strip are clamped to 0 or 11.
		final float y = (int) event.getY() - dpToPixel(PADDING_DP);
		final int touchedIndex = (int) (y / (getHeight() - (dpToPixel(PADDING_DP) * 2)) * mLetter.length);
		
		int idx = touchedIndex;
		if (idx >= mLetter.length) {
			idx = mLetter.length - 1;
		} else if (idx < 0) {
			idx = 0;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The adapter is read again whenever the list's adapter has been replaced since
			// setListView, which must be called before any touch.
			if (sectionIndexter == null || hasChangeSectionIndexer()) {
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}
			// Acts only when the letter changes, so moving within one row does not reselect. The
			// letter's char value is passed as the section argument, so the adapter must map
			// character codes to positions.
			if (oldChoose != idx && idx >= 0 && idx < mLetter.length) {
				mChoose = idx;
				int position = sectionIndexter.getPositionForSection(mLetter[idx]);
				list.setSelection(position);
				invalidate();
			}
			break;

		default:
			break; 
		}
		// Every event is consumed, so the view keeps getting MOVE events for the whole gesture.
		return true;
	}

	private boolean hasChangeSectionIndexer() {
		return sectionIndexter != list.getAdapter();
	}
	
	public void setListView(ListView _list) {
		list = _list;
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}
}
