/*
 * Shows the call bar's state text and buttons from one CallView value, keeps that value in
 * mCurrentView, and routes each tap to one of three listener methods according to the view that
 * was tapped. changeToView is the one place that maps a state to its text and buttons. The
 * constructor calls it with READY, so a new bar starts with no text and no buttons. The name text
 * and the current state can both be read back, which lets another bar be given the same name and
 * state.
 */
package jp.co.brarara.livytalksmof.call.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.call.constant.CallView;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Small bar over the lists that shows the current call's state and party while the call screen
 * is closed: a tap on the bar reopens the call screen, and its buttons answer or end the call.
 * MainActivity moves one such bar's state to another as screens change.
 */
public class CallWidgetView extends LinearLayout implements View.OnClickListener {

    /**
     * Receives the taps on the widget.
     */
    public interface OnCallWidgetListener {
        void onCallWidgetListenerClick(View v);

        void onCallWidgetAnswerClick(View v);

        void onCallWidgetEndCallClick(View v);
    }

    private TextView mTvState;
    private TextView mTvName;
    private View mBtnAnswer;
    private View mBtnEnd;
    /**
     * Last state given to changeToView; it is never null, since null is turned into READY.
     */
    private CallView mCurrentView = CallView.READY;
    private OnCallWidgetListener mListener;

    public CallWidgetView(Context context) {
        this(context, null);
    }

    public CallWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.call_bg);
        // Inflated into this layout, so the row's views become children of this bar and
        // findViewById on the bar finds them.
        LayoutInflater.from(context).inflate(R.layout.call_widget_view, this, true);
        mTvState = (TextView) findViewById(R.id.tvCallWidgetState);
        mTvName = (TextView) findViewById(R.id.tvCallWidgetName);
        mBtnAnswer = findViewById(R.id.btnCallWidgetAnswer);
        mBtnEnd = findViewById(R.id.btnCallWidgetEnd);
        setOnClickListener(this);
        mBtnAnswer.setOnClickListener(this);
        mBtnEnd.setOnClickListener(this);
        changeToView(CallView.READY);
    }

    public void setOnCallWidgetClick(OnCallWidgetListener listener) {
        mListener = listener;
    }

    public void setPhoneNumberOrName(String phoneNumberOrName) {
        mTvName.setText(phoneNumberOrName);
    }

    public String getPhoneNumberOrName() {
        return mTvName.getText().toString();
    }

    public CallView getCurrentCallWidgetView() {
        return mCurrentView;
    }

    /**
     * Shows the state text and the buttons that the given call state offers.
     */
    public void changeToView(CallView callView) {
        mCurrentView = callView == null ? CallView.READY : callView;
        // -1 means no state text; READY and any state not listed below keep it and show an empty
        // label.
        int stateResId = -1;
        // Example: OUTGOING_RINGING shows the calling text and the end button but no answer
        // button, while DISCONNECT shows its text with neither button.
        boolean canEnd = true;
        switch (mCurrentView) {
            case INCOMING:
                stateResId = R.string.call_status_incoming;
                break;
            case OUTGOING:
            case OUTGOING_RINGING:
                stateResId = R.string.call_status_calling;
                break;
            case INCALL:
                stateResId = R.string.call_status_talking;
                break;
            case DISCONNECT:
                stateResId = R.string.call_status_disconnecting;
                canEnd = false;
                break;
            case OUTGOING_FAILED:
                stateResId = R.string.outgoing_failed;
                canEnd = false;
                break;
            default:
                canEnd = false;
                break;
        }
        mTvState.setText(stateResId == -1 ? "" : getContext().getString(stateResId));
        // Answering is offered only for an incoming call.
        if (mCurrentView == CallView.INCOMING) {
            ViewUtils.makeViewVisibility(mBtnAnswer);
        } else {
            ViewUtils.makeViewGone(mBtnAnswer);
        }
        if (canEnd) {
            ViewUtils.makeViewVisibility(mBtnEnd);
        } else {
            ViewUtils.makeViewGone(mBtnEnd);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set.
        if (mListener == null) {
            return;
        }
        // Compared by reference: the two buttons get their own callbacks, and anything else is a
        // tap on the bar itself.
        if (v == mBtnAnswer) {
            mListener.onCallWidgetAnswerClick(v);
        } else if (v == mBtnEnd) {
            mListener.onCallWidgetEndCallClick(v);
        } else {
            mListener.onCallWidgetListenerClick(v);
        }
    }
}
