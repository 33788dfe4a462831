package jp.co.brarara.livytalksmof.contact.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.ViewUtils;

/**
 * Rows of the local address book: each contact's name for the device language and its number,
 * with the group letter shown above the first contact of each group. Searching matches the name,
 * its reading and the number.
 */
public class LocalContactListAdapter extends EditableListAdapter<LocalContact> {

	public LocalContactListAdapter(Context context, List<LocalContact> objects) {
		super(context, objects);
	}

	private String getLanguage() {
		return AppConfiguration.getInstance().getDeviceLanguage(getContext()).name();
	}

	@Override
	protected void bindDataToView(int position, View rowView, ViewHolder viewHolder, LocalContact item) {
		String language = getLanguage();
		String letter = item.getTypeLetter(language);
		// The list is sorted by group, so a letter differing from the row above starts a group.
		boolean startsGroup = position == 0 || !letter.equals(getItem(position - 1).getTypeLetter(language));
		if (startsGroup && !isFiltering()) {
			ViewUtils.makeViewVisibility(viewHolder.rowHeader);
			viewHolder.rowHeader.setText(letter);
		}
		ViewUtils.makeViewGone(viewHolder.ivRoundedAvatar);
		ViewUtils.makeViewVisibility(viewHolder.ivCircularAvatar);
		viewHolder.ivCircularAvatar.setImageResource(R.drawable.ic_avatar_male_01);
		ViewUtils.makeViewGone(viewHolder.tvTimeEnd);
		viewHolder.tvName.setText(item.getNameForDisplay(language));
		ViewUtils.makeViewVisibility(viewHolder.tvSummary);
		viewHolder.tvSummary.setText(item.getPhoneNumber());
	}

	@Override
	protected boolean isTrueFilterCondition(LocalContact item, CharSequence constraint) {
		return item.selfCheckInfo(constraint.toString(), getLanguage());
	}
}
