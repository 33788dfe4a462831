package jp.co.brarara.livytalksmof.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch of the settings screens whose state can also be set at once, without animation and
 * without telling its listener, as when a change is taken back.
 */
public class SwitchButton extends Switch {

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state without animation; the listener is not told
     */
    public void setCheckedImmediately(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }
}
