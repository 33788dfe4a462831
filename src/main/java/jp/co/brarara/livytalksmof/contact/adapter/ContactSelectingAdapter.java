/*
 * Binds Contacts into EditableListAdapter rows for picking participants. Each optional element is
 * switched by a setter: right-side checkbox, status badge, chat button and call button, and all of
 * them are off until the caller turns them on. The call slot follows the contact's accepted state:
 * undecided or declining contacts show a vote-state icon, and only accepted contacts show a call
 * button. The signed-in owner's row gets a localized suffix and never shows call or chat. The
 * setters only change fields, so rows show new flags the next time they are bound.
 */
package jp.co.brarara.livytalksmof.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.logincontroller.LoginController;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.constant.CommandType;
import jp.co.brarara.livytalksmof.contact.listener.OnContactCommandClickListener;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class ContactSelectingAdapter extends EditableListAdapter<Contact> {
	/**
	 * While this is null, taps on the call and chat buttons are ignored.
	 */
	private OnContactCommandClickListener mListener;
	private boolean mIsEnabledCallIcon = false; //通話ボタンの有効活性化
	private boolean mIsEnabledChatIcon = false;	//ChatBottonの有効活性化
	/**
	 * The shown flags decide visibility and the enabled flags decide whether a shown button
	 * accepts taps; an enabled flag has no effect while its shown flag is false.
	 */
	private boolean mIsShownChatIcon = false;	//ChatBottonの表示/非表示
	private boolean mIsShownCallIcon = false;  //CallBottonの表示/非表示
	private boolean mIsShowRightCheckBox = false;	//checkboxの表示/非表示
	private boolean mIsShowStatusIcon = false;  //statusIconの表示/非表示
	
	public ContactSelectingAdapter(Context context, List<Contact> objects) {
		super(context, objects);
	}
	
	public void setOnItemCommandClick(OnContactCommandClickListener listener) {
		this.mListener = listener;
	}

	public void setShownChatIcon(boolean isShown) {
		this.mIsShownChatIcon = isShown;
	}
	
	public void setEnabledChatIcon(boolean isEnabled) {
		this.mIsEnabledChatIcon = isEnabled;
	}
	
	public void setShownCallIcon(boolean isShown) {
		this.mIsShownCallIcon = isShown;
	}
	
	public void setEnabledCallIcon(boolean isEnabled) {
		this.mIsEnabledCallIcon = isEnabled;
	}
	
	/**
	 * set show checkbox on right
	 */
	public void setShowRightCheckBox(boolean isShown) {
		this.mIsShowRightCheckBox = isShown;
	}
	
	/**
	 * set show status icon
	 */
	public void setShowStatusIcon(boolean isShown) {
		this.mIsShowStatusIcon = isShown;
	}
	
	@Override
	protected boolean shownCheckBoxOnRight() {
		return mIsShowRightCheckBox;
	}
	
	/**
	 * 選択肢をクリックした時の処理を行う。
	 */
	private View.OnClickListener onButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				Contact contact;
				if (v.getTag() != null) {
					contact = (Contact)v.getTag();
				} else {
					contact = new Contact();
				}

				// Only the call and chat ids send a command; this adapter wires no listener to the
				// avatar, so no DETAIL command comes from here.
				switch (v.getId()) {
					case R.id.ivCall:
						mListener.onCommandExecuted(CommandType.CALL, contact);
						break;
					case R.id.ivChat:
						mListener.onCommandExecuted(CommandType.CHAT, contact);
						break;
				}
			}
		}
	};

	@Override
	protected void bindDataToView(int position, View rowView, ViewHolder viewHolder, Contact item) {
		ViewUtils.makeViewGone(viewHolder.ivRoundedAvatar);
		ViewUtils.makeViewVisibility(viewHolder.ivCircularAvatar);

		//氏名、アイコン表示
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
		//呼び出しボタン表示
		if(mIsShownCallIcon && !item.isOwnerUser()){
			// Both call-slot views are hidden first so that only the one matching the accepted
			// state is shown; an accepted value outside the three cases leaves both hidden.
			ViewUtils.makeViewGone(viewHolder.ivCall);
			ViewUtils.makeViewGone(viewHolder.ivState);
			switch (item.getAccepted()) {
				case not_accepted: //未設定
					ViewUtils.makeViewVisibility(viewHolder.ivState);
					viewHolder.ivState.setImageResource(R.drawable.sp_chat_vote_undetermined_unpressed);
					break;
				case reject: //不参加
					ViewUtils.makeViewVisibility(viewHolder.ivState);
					viewHolder.ivState.setImageResource(R.drawable.sp_chat_vote_oppose);
					break;
				case accepted: //参加
					ViewUtils.makeViewVisibility(viewHolder.ivCall);
					viewHolder.ivCall.setTag(item);
					viewHolder.ivCall.setOnClickListener(onButtonClick);
					// This reduces to isLocalUser() || isEnablePublicCall(). For example, a local
					// user counts as available even without public call, so the button is enabled
					// exactly when setEnabledCallIcon(true) was called.
					boolean isAvailable = (item.isLocalUser() || (!item.isLocalUser() && item.isEnablePublicCall()))
							? true
							: false;
					boolean isEnabled = (mIsEnabledCallIcon && isAvailable) ? true : false;
					viewHolder.ivCall.setEnabled(isEnabled);
					viewHolder.ivCall.setAlpha(isEnabled ? 1.0F : 0.4F);
					break;
			}
		}else{
			// Owner rows, and adapters with the call icon switched off, show neither the call
			// button nor a vote state.
			ViewUtils.makeViewGone(viewHolder.ivCall);
			ViewUtils.makeViewGone(viewHolder.ivState);
		}

		//チャットボタン表示
		if(mIsShownChatIcon && !item.isOwnerUser()) {
			ViewUtils.makeViewVisibility(viewHolder.ivChat);
			viewHolder.ivChat.setTag(item);
			viewHolder.ivChat.setOnClickListener(onButtonClick);
			boolean isAvailable = (item.isLocalUser() || (!item.isLocalUser() && item.isEnablePublicChat()))
					? true
					: false;
			// The chat button follows the same rule: for example, an external contact with public
			// chat off is drawn disabled at 0.4 alpha even when chat is enabled.
			boolean isEnabled = (mIsEnabledChatIcon && isAvailable) ? true : false;
			viewHolder.ivChat.setEnabled(isEnabled);
			viewHolder.ivChat.setAlpha(isEnabled ? 1.0F : 0.4F);

		}else{
			ViewUtils.makeViewGone(viewHolder.ivChat);
		}

		//氏名、自分自身の明示
		String name = item.getFullName();
		// The row is compared against the signed-in owner's id, so item.getId() must be non-null
		// here.
		String myId =  LoginController.getInstance().getOwnerId(getContext());
		if(item.getId().equals(myId)){
			// On the owner's row the name gets a space and the suffix string; in debug mode the id
			// is then added in parentheses.
			name += " " + getContext().getResources().getString(R.string.listview_suffix_myself);
		}
		//末尾に社員ID追加(デバッグ時）
		if (AppConfiguration.getInstance().isShownDebugInfo()) {
			viewHolder.tvName.setText(name + " (" + item.getId() + ")");
		}else{
			viewHolder.tvName.setText(name);
		}
		//部署名表示
		ViewUtils.makeViewVisibility(viewHolder.tvSummary);
		String summary = "";
		// Local users show their department, other users their organization.
		if (item.isLocalUser()) {
			summary = item.getDepartmentName();
		} else {
			summary = item.getOrganizationName();
		}
		viewHolder.tvSummary.setText(summary);
		//在線アイコン表示
		if(mIsShowStatusIcon){
			// Offline is the default and is replaced by online only when getStatus() is true.
			viewHolder.ivStatusUser
					.setBackgroundResource(R.drawable.ic_status_offline);
			if(item.getStatus()){
				viewHolder.ivStatusUser
						.setBackgroundResource(R.drawable.ic_status_online);
			}
		}else{
			ViewUtils.makeViewGone(viewHolder.ivStatusUser);
		}
	}

	@Override
	protected boolean isTrueFilterCondition(Contact item, CharSequence constraint) {
		// Calling toString() requires a non-null constraint.
		return item.selfCheckInfo(constraint.toString());
	}
}
