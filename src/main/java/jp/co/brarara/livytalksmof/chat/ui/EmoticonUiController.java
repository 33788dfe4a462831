/*
 * Shows an emoticon picker in a PopupWindow sized to the soft keyboard's height, with a row of tab
 * icons above a ViewPager of stamp pages. The constructor only inflates the popup layout, so
 * updateView must run before show, togleShow or onStampRefresh: it finds the pager and tab row,
 * builds the tabs and pager adapter and creates the PopupWindow they all use. Tabs and pages stay
 * in step, since tapping a tab moves the pager and a page change re-selects the matching tab.
 * mHeightLayout is made visible while the popup shows without the keyboard, and gone when the
 * keyboard is up or the popup is dismissed.
 */
package jp.co.brarara.livytalksmof.chat.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import jp.co.brarara.core.component.Keyboard;
import jp.co.brarara.core.util.WebUtils;
import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.chat.adapter.EmoticonGridAdapter;
import jp.co.brarara.livytalksmof.chat.adapter.EmoticonPagerAdapter;
import jp.co.brarara.livytalksmof.chat.listener.OnStampRefreshListener;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class EmoticonUiController implements OnStampRefreshListener {
	private PopupWindow mPopupWindow;
	private EmoticonPagerAdapter mPageAdapter;
	private EmoticonGridAdapter.OnEmoticonSelectListener mListener;
	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private View mPopupView;
	private Context mContext;
	private Keyboard mKeyboard;
	private ViewGroup mHeightLayout;

	/**
	 * The context comes from heightLayout, and the popup view is inflated with it as parent only
	 * for layout params (attachToRoot false), so nothing is added to it.
	 */
	public EmoticonUiController(ViewGroup heightLayout, Keyboard keyboard) {
		mContext = heightLayout.getContext();
		mKeyboard = keyboard;
		mHeightLayout = heightLayout;
		mPopupView = LayoutInflater.from(mContext).inflate(
				R.layout.emoticons_popup, heightLayout, false);
	}

	public void setOnEmoticonSelectListener(EmoticonGridAdapter.OnEmoticonSelectListener listener) {
		this.mListener = listener;
	}

	public void updateView() {
		mViewPager = (ViewPager) mPopupView.findViewById(R.id.vpEmoticon);
		mTabLayout = (LinearLayout) mPopupView.findViewById(R.id.llEmoticonTab);

		loadTabs();
		updatePagers();

		// Created not focusable (last argument false); the height is read again on every show,
		// since the keyboard height may have changed by then.
		mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				getKeyboardHeight(), false);
		// Back dismisses the popup only while its view is shown; any other case returns false so
		// the key event passes on.
		mPopupView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& mPopupView.isShown()) {
					mPopupWindow.dismiss();
					handled = true;
				}
				return handled;
			}
		});

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.makeViewGone(mHeightLayout);
			}
		});

		// Opens on page 1 when the first stamp book has stamps, otherwise on page 0: with books [A
		// with 3 stamps, B] page 1 is chosen, while an empty A or no books at all gives page 0.
		int seletedTab = 0;
		if (!ChatController.getInstance().getStampBookList().isEmpty()) {
			Stamp stampBook = ChatController.getInstance()
					.getStampBookList().get(seletedTab);
			if (!ChatController.getInstance()
					.getStampList(stampBook.getId()).isEmpty()) {
				seletedTab++;
			}
		}
		mViewPager.setCurrentItem(seletedTab);
		selectTab(seletedTab);
	}

	/**
	 * Uses the visible keyboard's own height, and the keyboard_height dimension when no keyboard
	 * is visible to measure.
	 */
	private int getKeyboardHeight() {
		return mKeyboard.isVisible() ? mKeyboard.getHeight()
				: mContext.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
	}

	/**
	 * Each call builds a new adapter and adds one more page listener to the same pager, so earlier
	 * listeners stay registered alongside it.
	 */
	public void updatePagers() {
		mPageAdapter = new EmoticonPagerAdapter(mContext, mListener);
		mViewPager.setAdapter(mPageAdapter);
		
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// getChildAt indexes the pager's attached child views, not adapter positions; the
				// tag check refreshes the grid only when that child carries an
				// EmoticonGridAdapter.
				View pageView = mViewPager.getChildAt(position);
				if (pageView != null && pageView.getTag() != null
						&& pageView.getTag() instanceof EmoticonGridAdapter) {
					((EmoticonGridAdapter) pageView.getTag())
							.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Marks only the tab at position as selected; a position with no tab leaves every tab
	 * deselected.
	 */
	protected void selectTab(int position) {
		for (int indexTab = 0; indexTab < mTabLayout.getChildCount(); indexTab++) {
			View tabView = mTabLayout.getChildAt(indexTab);
			tabView.setSelected(position == indexTab);
		}
	}
	
	/**
	 * Rebuilds one tab per stamp book in list order, so tab i matches book i. A missing or invalid
	 * URL gets the bundled placeholder drawable instead of a download.
	 */
	private void loadTabs() {
		mTabLayout.removeAllViews();
		int tabCount = ChatController.getInstance().getStampBookList().size();
		for (int indexTab = 0; indexTab < tabCount; indexTab++) {
			AvatarImageView tabView = (AvatarImageView) LayoutInflater.from(mContext)
					.inflate(R.layout.emoticons_tab_item, mTabLayout, false);
			String url = ChatController.getInstance().getStampBookList().get(indexTab).getUrl();
			if (!TextUtils.isEmpty(url) && WebUtils.isValidUrl(url)) {
				int emoticonTabWidth = mContext.getResources().getDimensionPixelSize(R.dimen.emoticon_tab_width);
				int emoticonTabHeight = mContext.getResources().getDimensionPixelSize(R.dimen.emoticon_tab_height);
				tabView.loadImage(url, emoticonTabWidth, emoticonTabHeight);
			} else {
				tabView.setImageResource(R.drawable.sp_dummy_09_stamp);
			}
			// The tag stores the tab's index so the shared click handler can move the pager to
			// that page.
			tabView.setTag(indexTab);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem((int) v.getTag());
				}
			});
			mTabLayout.addView(tabView);
		}
	}

	/**
	 * Passing false dismisses the popup, which fires the dismiss listener and hides mHeightLayout.
	 * Passing true anchors the popup at the bottom of mHeightLayout's parent and notifies the
	 * adapter so pages redraw with current data.
	 */
	public void show(boolean isShown) {
		if (isShown) {
			mPopupWindow.setHeight(getKeyboardHeight());

			if (mKeyboard.isVisible()) {
				ViewUtils.makeViewGone(mHeightLayout);
			} else {
				ViewUtils.makeViewVisibility(mHeightLayout);
			}
			mPopupWindow.showAtLocation((View) mHeightLayout.getParent(), Gravity.BOTTOM, 0, 0);
			mPageAdapter.notifyDataSetChanged();
		} else {
			mPopupWindow.dismiss();
		}
	}

	public void togleShow() {
		show(!isShowing());
	}

	/**
	 * Returns false before updateView has created the popup.
	 */
	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	@Override
	public void onStampRefresh() {
		// Saved before loadTabs rebuilds the tabs, so the same page can be restored afterwards.
		int currentTabIndex = mViewPager.getCurrentItem();
		loadTabs();
		mPageAdapter.notifyDataSetChanged();
		// Falls back to the first tab when the old page index is not below the adapter's page count
		// after reloading.
		if (currentTabIndex >= mPageAdapter.getCount()) {
			currentTabIndex = 0;
		}
		selectTab(currentTabIndex);
		mViewPager.setCurrentItem(currentTabIndex);
	}
}
