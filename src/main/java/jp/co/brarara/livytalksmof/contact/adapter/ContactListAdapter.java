/*
 * Binds each Contact into an EditableListAdapter row with a circular avatar, name, online status,
 * a department or organization summary, and call and chat buttons. Each button's enabled state
 * combines the constructor's feature flags with the contact's public-call or public-chat
 * permission. All row buttons share one click listener: it reads the Contact stored as the tapped
 * view's tag and forwards it with a CommandType to the listener set through setOnItemCommandClick.
 * While the base adapter is editing, the call and chat buttons stay hidden and the avatar takes no
 * clicks.
 */
package jp.co.brarara.livytalksmof.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class ContactListAdapter extends EditableListAdapter<Contact> {
	
	/**
	 * Receives CALL, CHAT and DETAIL commands; while it is null, taps on row buttons do nothing.
	 */
	private OnContactCommandClickListener mListener;
	/**
	 * These feature flags are fixed at construction; a false flag greys out that button on every
	 * row, whatever the contact allows.
	 */
	private boolean mHasChat;
	private boolean mHasCall;
	
	public ContactListAdapter(Context context, List<Contact> objects,
			boolean hasChat, boolean hasCall) {
		super(context, objects);
		this.mHasChat = hasChat;
		this.mHasCall = hasCall;
	}
	
	public void setOnItemCommandClick(OnContactCommandClickListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 選択肢をクリックした時の処理を行う。
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				Contact contact;
				// A view with no tag hands the listener an empty Contact instead of null.
				if (v.getTag() != null) {
					contact = (Contact)v.getTag();
				} else {
					contact = new Contact();
				}

				// Any view id other than the three below falls through without sending a command.
				switch (v.getId()) {
					case R.id.ivCall:
						mListener.onCommandExecuted(CommandType.CALL, contact);
						break;
					case R.id.ivChat:
						mListener.onCommandExecuted(CommandType.CHAT, contact);
						break;
					case R.id.ivCircularAvatar:
						mListener.onCommandExecuted(CommandType.DETAIL, contact);
						break;
				}
			}
		}
	};

	@Override
	protected void bindDataToView(int position, View rowView, ViewHolder viewHolder, Contact item) {
		ViewUtils.makeViewGone(viewHolder.ivRoundedAvatar);
		ViewUtils.makeViewVisibility(viewHolder.ivCircularAvatar);
		final int defaultPaddingPx = 0;
		// Left, top and bottom padding are forced to 0 while the right padding is kept, which
		// resets whatever a recycled row carried.
		rowView.setPadding(0, 0, rowView.getPaddingRight(), defaultPaddingPx);
		
		// Rows are recycled, so every optional view is hidden and the alpha is restored first;
		// otherwise the previous contact's state would remain. The views that are needed are shown
		// again below.
		ViewUtils.makeViewGone(viewHolder.tvSummary);
		ViewUtils.makeViewGone(viewHolder.tvTimeEnd);
		ViewUtils.makeViewGone(viewHolder.ivCall);
		ViewUtils.makeViewGone(viewHolder.ivChat);
		viewHolder.rowContent.setAlpha(1.0F);
		// The picture opens the contact's details; while editing, a tap on it checks the row.
		viewHolder.ivCircularAvatar.setTag(item);
		viewHolder.ivCircularAvatar.setOnClickListener(isEditing() ? null : onButtonClick);
		viewHolder.ivCircularAvatar.setClickable(!isEditing());
		
		ViewUtils.makeViewVisibility(viewHolder.tvSummary);
		String summary = "";
		// Local users are described by their department, other users by their organization.
		if (item.isLocalUser()) {
			summary = item.getDepartmentName();
		} else {
			summary = item.getOrganizationName();
		}
		viewHolder.tvSummary.setText(summary);
		if(!isEditing()){
			ViewUtils.makeViewVisibility(viewHolder.ivCall);
			viewHolder.ivCall.setTag(item);
			viewHolder.ivCall.setOnClickListener(onButtonClick);
			// This reduces to isLocalUser() || isEnablePublicCall(). For example, an external
			// contact with public call off gives false, so even with mHasCall true the button is
			// disabled and drawn at 0.4 alpha.
			boolean isAvailable = (item.isLocalUser() || (!item.isLocalUser() && item.isEnablePublicCall()))
					? true
					: false;
			boolean isEnabled = (mHasCall && isAvailable) ? true : false;
			viewHolder.ivCall.setEnabled(isEnabled);
			viewHolder.ivCall.setAlpha(isEnabled ? 1.0F : 0.4F);

			ViewUtils.makeViewVisibility(viewHolder.ivChat);
			viewHolder.ivChat.setTag(item);
			viewHolder.ivChat.setOnClickListener(onButtonClick);
			isAvailable = (item.isLocalUser() || (!item.isLocalUser() && item.isEnablePublicChat()))
					? true
					: false;
			isEnabled = (mHasChat && isAvailable) ? true : false;
			viewHolder.ivChat.setEnabled(isEnabled);
			viewHolder.ivChat.setAlpha(isEnabled ? 1.0F : 0.4F);
		}

		int imageSize = getContext().getResources()
				.getDimensionPixelSize(R.dimen.avatar_size);
		// A placeholder is set before loading so that a recycled row does not keep the previous
		// contact's picture.
		if(TextUtils.isEmpty(item.getAvatarUrl())){
			viewHolder.ivCircularAvatar
					.setImageResource(R.drawable.ic_avatar_male_01);
		}else{
			viewHolder.ivCircularAvatar
					.setImageResource(android.R.color.transparent);

			viewHolder.ivCircularAvatar.loadImage(item.getAvatarUrl(), imageSize, imageSize);
		}
		String tmp = "";
		// With debug info on, the id is appended in parentheses after the full name.
		if (AppConfiguration.getInstance().isShownDebugInfo()) {
			tmp += " (" + item.getId() + ")";
		}
		viewHolder.tvName.setText(item.getFullName() + tmp);
		// Offline is set unconditionally and is replaced only when getStatus() is true, so a
		// recycled row cannot keep an online badge.
		viewHolder.ivStatusUser
				.setBackgroundResource(R.drawable.ic_status_offline);
		if(item.getStatus()){
			viewHolder.ivStatusUser
					.setBackgroundResource(R.drawable.ic_status_online);
		}
	}

	@Override
	protected boolean isTrueFilterCondition(Contact item, CharSequence constraint) {
		// Calling constraint.toString() requires a non-null constraint.
		return item.selfCheckInfo(constraint.toString());
	}
}
