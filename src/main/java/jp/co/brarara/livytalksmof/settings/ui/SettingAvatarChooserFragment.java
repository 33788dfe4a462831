/*
 * Shows a grid of six fixed avatar drawables. Tapping one passes its resource id to the listener
 * given to newInstance and then pops this screen. The title is set again on each resume.
 */
package jp.co.brarara.livytalksmof.settings.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.main.ui.TopBarFragment;

/**
 * Offers the app's own avatar icons; the one tapped goes to the listener and the screen closes.
 */
public class SettingAvatarChooserFragment extends TopBarFragment implements AdapterView.OnItemClickListener {

    /**
     * Told which icon was chosen
     */
    public interface OnAvatarIconListener {
        void onAvatarIconSelected(int resourceId);
    }

    /** The icons on offer */
    private static final Integer[] AVATAR_ICONS = {R.drawable.avatar_icon_1, R.drawable.avatar_icon_2,
            R.drawable.avatar_icon_3, R.drawable.avatar_icon_4, R.drawable.avatar_icon_5, R.drawable.avatar_icon_6};

    /** Held in a field, so a fragment rebuilt by the system only closes on a pick */
    private OnAvatarIconListener mListener;

    public static SettingAvatarChooserFragment newInstance(OnAvatarIconListener listener) {
        SettingAvatarChooserFragment fragment = new SettingAvatarChooserFragment();
        fragment.mListener = listener;
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_avatar_chooser_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.gvAvatarIcons);
        // Each item of the adapter is a drawable resource id from AVATAR_ICONS, in the same order
        // as that array.
        gridView.setAdapter(new ArrayAdapter<Integer>(getActivity(), R.layout.setting_avatar_icon_item, AVATAR_ICONS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when there is one; the root of setting_avatar_icon_item must
                // be an ImageView for this cast to work.
                ImageView icon = (ImageView) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.setting_avatar_icon_item, parent, false));
                icon.setImageResource(getItem(position));
                return icon;
            }
        });
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on resume, so the title is restored when this screen shows again.
        showTitle(R.string.select_from_an_existing_icon);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // position indexes AVATAR_ICONS directly, which matches the adapter's order; the
            // screen is popped whether or not a listener is set.
            mListener.onAvatarIconSelected(AVATAR_ICONS[position]);
        }
        ((MainActivity) getActivity()).popBackFragment();
    }
}
