package jp.co.brarara.livytalksmof.chat.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.listener.OnChatMessageSearchListener;
import jp.co.brarara.livytalksmof.component.FocusDetectEditText;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;
import jp.co.brarara.livytalksmof.util.StringUtils;

/**
 * Asks for the keyword to search a chat room's messages for. The search button is enabled only
 * for a keyword that is not blank; searching closes this screen and hands the keyword to the
 * listener, which shows the results in the room.
 */
public class ChatMessageSearchFragment extends TopBarFragment implements FocusDetectEditText.OnEditTextFocusChangedListener {

    private MainActivity mActivity;

    private OnChatMessageSearchListener mListener;

    private FocusDetectEditText mEtKeyword;

    private TextView mBtnSearch;

    /**
     * The listener is held in a field, as in the other chat screens, so a fragment recreated by
     * the system has none and searching only closes it.
     */
    public static ChatMessageSearchFragment newInstance(OnChatMessageSearchListener listener) {
        ChatMessageSearchFragment fragment = new ChatMessageSearchFragment();
        fragment.mListener = listener;
        // An empty bundle means getArguments is not null for this fragment, even though nothing is
        // stored in it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be attached to MainActivity.
        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_message_search_fragment, container, false);
        mEtKeyword = (FocusDetectEditText) view.findViewById(R.id.etSearchKeyword);
        mBtnSearch = (TextView) view.findViewById(R.id.btnSearchMessage);

        mEtKeyword.setOnFocusDetectChangedListener(this);
        mEtKeyword.addTextChangedListener(keywordWatcher);
        mEtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle(R.string.search);
        // Sets the button for whatever text is present on resume, before any edit reaches the
        // watcher.
        validateSearchButton();
    }

    private void validateSearchButton() {
        // A keyword of only spaces leaves the button disabled. This matches the trim-and-empty
        // check in search().
        mBtnSearch.setEnabled(!StringUtils.isNullOrWhiteSpaces(mEtKeyword.getText().toString()));
    }

    private void search() {
        // The IME search action bypasses the button's enabled state, so a blank keyword is checked
        // again here. The keyword is handed over trimmed.
        String keyword = mEtKeyword.getText().toString().trim();
        if (keyword.isEmpty()) {
            return;
        }
        // The keyboard is hidden while this view still exists. The screen is popped before the
        // listener gets the keyword.
        hideKeyboard();
        mActivity.popBackFragment();
        if (mListener != null) {
            mListener.onChatMessageSearchListener(keyword);
        }
    }

    /**
     * A field initializer runs at construction, so the watcher exists before onCreateView adds it.
     */
    private TextWatcher keywordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateSearchButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onFocusChanged(FocusDetectEditText editText, boolean hasFocused) {
        // Losing focus hides the keyboard. Gaining it changes nothing.
        if (!hasFocused) {
            hideKeyboard();
        }
    }
}
