package jp.co.brarara.livytalksmof.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.co.brarara.livytalkforoffice.chatcontroller.item.Stamp;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.AvatarImageView;

/**
 * The stamps of one stamp book on a page of the stamp panel; a tap on a stamp hands it to the
 * listener. The list is held by reference, so the recent book's page follows the stamps sent.
 */
public class EmoticonGridAdapter extends BaseAdapter {

    /**
     * Receives the stamp that the user taps.
     */
    public interface OnEmoticonSelectListener {
        void onEmoticonSelected(Stamp stamp);
    }

    private final Context mContext;
    private final List<Stamp> mStamps;
    private final OnEmoticonSelectListener mListener;

    public EmoticonGridAdapter(Context context, List<Stamp> stamps, OnEmoticonSelectListener listener) {
        mContext = context;
        mStamps = stamps;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mStamps.size();
    }

    @Override
    public Stamp getItem(int position) {
        return mStamps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AvatarImageView stampView = (AvatarImageView) convertView;
        if (stampView == null) {
            stampView = (AvatarImageView) LayoutInflater.from(mContext).inflate(R.layout.emoticon_grid_item, parent, false);
        }
        final Stamp stamp = getItem(position);
        // The placeholder is set on every bind so a recycled view never keeps showing the previous
        // stamp. A stamp with no URL keeps the placeholder.
        stampView.setImageResource(R.drawable.sp_dummy_09_stamp);
        if (!TextUtils.isEmpty(stamp.getUrl())) {
            // The image is loaded as a square whose side is the emoticon tab width.
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.emoticon_tab_width);
            stampView.loadImage(stamp.getUrl(), size, size);
        }
        // A new listener is set on every bind, so a recycled view reports the stamp now at its
        // position rather than the one it was built for.
        stampView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmoticonSelected(stamp);
                }
            }
        });
        return stampView;
    }
}
