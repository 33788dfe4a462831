package jp.co.brarara.livytalksmof.chat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import jp.co.brarara.livytalkforoffice.chatcontroller.ChatController;
import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;

/**
 * One page for each stamp book that ChatController holds, in its order; each page is a grid of
 * the book's stamps that carries its {@link EmoticonGridAdapter} as its tag.
 */
public class EmoticonPagerAdapter extends PagerAdapter {
    private static final int STAMP_COLUMNS = 4;

    private final Context mContext;
    private final EmoticonGridAdapter.OnEmoticonSelectListener mListener;

    public EmoticonPagerAdapter(Context context, EmoticonGridAdapter.OnEmoticonSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // The count is read from ChatController on every call. It must match the list indexed in
        // instantiateItem, or get(position) can go out of range.
        return ChatController.getInstance().getStampBookList().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Stamp book = ChatController.getInstance().getStampBookList().get(position);
        EmoticonGridAdapter gridAdapter = new EmoticonGridAdapter(mContext,
                ChatController.getInstance().getStampList(book.getId()), mListener);
        GridView page = new GridView(mContext);
        page.setNumColumns(STAMP_COLUMNS);
        page.setAdapter(gridAdapter);
        // The tag is how code holding the page view reaches that page's adapter.
        page.setTag(gridAdapter);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key object, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Pages are rebuilt on every change, since books and their stamps are reloaded as a whole.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
