/*
 * A vertical index bar that draws 37 one-character sections (ten kana row heads, A to Z, and #),
 * with kana first unless the device language is English. Each constructor fills the section list
 * for the language, then reads the text color and size from styled attributes. onDraw works out
 * the padding, content size and row height again on every draw, and draws each letter centred.
 * onTouchEvent maps the touch y to a section index and reports it to the listener, with stop true
 * only when the finger lifts.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.config.AppConfiguration.Languages;

@SuppressLint("DrawAllocation")
public class LetterBarView extends View {

    /**
     * Both orderings hold the same 37 characters, and SECTION_SIZE is the loop bound for either
     * one, so the two strings must keep the same length.
     */
    private static final String SECTION_CHARACTER = "あかさたなはまやらわABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private static final String SECTION_CHARACTER_EN = "ABCDEFGHIJKLMNOPQRSTUVWXYZあかさたなはまやらわ#";

    /**
     * Ten kana plus 26 Latin letters plus # gives 37.
     */
    private static final int SECTION_SIZE = SECTION_CHARACTER.length();

    /**
     * This field is static and shared by every instance, and each constructor rewrites it with the
     * list size, which is 37 after one fill.
     */
    private static int mSectionSize;

    /**
     * Filled once per instance by setLetterBarByLanguage, so calling it again would append a
     * second set.
     */
    private List<String> mSections = new ArrayList<String>(SECTION_SIZE);

    private int mContentWidth;

    private int mContentHeight;

    private int mPaddingLeft;

    private int mPaddingTop;

    private int mPaddingRight;

    private int mPaddingBottom;

    private float mCenter;

    private float mItemHeight;

    private int mTextColor = Color.RED;

    private float mTextSize = 10;

    private TextPaint mTextPaint;

    private ILetterSelectListener mOnLetterSelectListener;

    public LetterBarView(Context context) {
        super(context);
        setLetterBarByLanguage(context);
        init(null, 0);
    }

    public LetterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLetterBarByLanguage(context);
        init(attrs, 0);
    }

    public LetterBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLetterBarByLanguage(context);
        init(attrs, defStyle);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        // ACTION_UP reports stop as true, while down, move and any other action report false.
        // Returning true consumes the gesture, so the move events keep arriving.
        switch (action) {
            case MotionEvent.ACTION_UP:
                onSelect(y, true);
                break;
            default:
                onSelect(y, false);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        initTextPaint();
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();

        mContentWidth = getWidth() - mPaddingLeft - mPaddingRight;
        mContentHeight = getHeight() - mPaddingTop - mPaddingBottom;

        mCenter = mContentWidth / 2f;
        // Float division spreads the rows over the whole content height; for example a 400 px
        // content height over 37 sections gives rows about 10.8 px high.
        mItemHeight = mContentHeight / (float) mSectionSize;

        for (int i = 0; i < SECTION_SIZE; i++) {
            // The baseline sits 10 px above the bottom of row i. For example, with no padding and
            // 10.8 px rows, the first letter is drawn at about y 0.8.
            float y = mPaddingTop + mItemHeight * (i + 1) - 10;
            canvas.drawText(mSections.get(i), mCenter, y, mTextPaint);
        }
    }

    public void setOnLetterSelectListener(ILetterSelectListener onLetterSelectListener) {
        this.mOnLetterSelectListener = onLetterSelectListener;
    }

    /**
     * read style attributes and initialize the layout values
     * @param attrs
     * @param defStyle
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.LetterBarView, defStyle, 0);

        mTextColor = typedArray.getColor(R.styleable.LetterBarView_textColor, mTextColor);
        mTextSize = typedArray.getDimension(R.styleable.LetterBarView_textSize, mTextSize);

        typedArray.recycle();
        initTextPaint();

        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();

        mContentWidth = getWidth() - mPaddingLeft - mPaddingRight;
        mContentHeight = getHeight() - mPaddingTop - mPaddingBottom;

        mCenter = mContentWidth / 2f;
        // Before layout the view size is zero, so onDraw recomputes these values. Here the
        // division is integer division, unlike in onDraw.
        mItemHeight = mContentHeight / mSectionSize;
    }

    /**
     * initialize text paint
     */
    private void initTextPaint() {
        // A new paint is built on every call, including each onDraw, which is the allocation the
        // DrawAllocation suppression covers.
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
    }

    /**
     * Maps the touch position to a letter index and notifies the listener
     * @param y
     * @param stop
     */
    private void onSelect(float y, boolean stop) {
        // For example, with no padding, a 370 px content height and y at 105, this gives 105 / 370
        // * 37 = 10.5, so index 10, which is A in the kana-first order. Touches above or below the
        // content clamp to 0 or 36.
        int index = (int) ((y - mPaddingTop) / mContentHeight * mSectionSize);
        if (index < 0) {
            index = 0;
        } else if (index >= mSectionSize) {
            index = mSectionSize - 1;
        }
        if (null != mOnLetterSelectListener) {
            mOnLetterSelectListener.onLetterSelect(index, mSections.get(index), stop);
        }
    }

    /**
     * Fills the letter list in the order matching the device language
     * @param context
     */
    private void setLetterBarByLanguage(Context context) {
        Languages selectedLanguage = AppConfiguration.getInstance().getDeviceLanguage(context);

        // Languages are compared by enum name, and only English puts the Latin letters first.
        if (selectedLanguage.name().equals(Languages.ENGLISH.name())) {
            for (int i = 0; i < SECTION_SIZE; i++) {

                mSections
                        .add(String.valueOf(SECTION_CHARACTER_EN.charAt(i)));

            }
            mSectionSize = mSections.size();
        } else {
            for (int i = 0; i < SECTION_SIZE; i++) {
                mSections.add(String.valueOf(SECTION_CHARACTER.charAt(i)));
                // Set on every pass here but only once in the English branch; both end at the list
                // size.
                mSectionSize = mSections.size();
            }
        }

    }

    public interface ILetterSelectListener {

        /**
         * index is the position in this view's order, letter is the string at that position, and
         * stop is true when the finger has lifted.
         */
        void onLetterSelect(int index, String letter, boolean stop);
    }
}
