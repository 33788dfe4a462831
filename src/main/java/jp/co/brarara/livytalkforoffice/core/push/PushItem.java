/*
 * Carries one push message's fields (type, item id, parent id, modifier, message text, time,
 * status and three id lists) and moves them between components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order and types. equalsContent is the
 * match PushGroup uses to find a saved copy of an item, and toJson exports a subset of the fields.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;

import org.json.JSONObject;

public class PushItem implements Parcelable {
	private PushMessageType mType = null;
	private String mItemId = "";
	private String mParentId = "";
	private String mModifierId = "";
	private String mMessage = "";
	private String mModifierName = "";
	private long mTime = 0L;
	/**
	 * The lists start empty, so equalsContent on a new item compares lists rather than calling
	 * equals on null.
	 */
	private ArrayList<String> mIdList = new ArrayList<>();
	private ArrayList<String> mDeletedIdList = new ArrayList<>();
	private ArrayList<String> mAddedIdList = new ArrayList<>();
	private int mStatus;

	public PushItem() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
	 * field.
	 */
	protected PushItem(Parcel in) {
		int tmpType = in.readInt();
		// The type travels as its ordinal, with -1 for null, so both sides depend on the same
		// PushMessageType constant order.
		mType = tmpType == -1 ? null : PushMessageType.values()[tmpType];
		mItemId = in.readString();
		mParentId = in.readString();
		mModifierId = in.readString();
		mMessage = in.readString();
		mModifierName = in.readString();
		mTime = in.readLong();
		mIdList = in.createStringArrayList();
		mDeletedIdList = in.createStringArrayList();
		mAddedIdList = in.createStringArrayList();
		mStatus = in.readInt();
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}

	/**
	 * Compares every field except time and status; since && binds tighter than ||, the identity
	 * check short-circuits the rest. A null argument throws NullPointerException.
	 */
	public boolean equalsContent(PushItem item) {
		return item == this || mType == item.getType()
				&& mItemId.equals(item.getItemId())
				&& mModifierId.equals(item.getModifierId())
				&& mModifierName.equals(item.getModifierName())
				&& mMessage.equals(item.getMessage())
				&& mParentId.equals(item.getParentId())
				&& mIdList.equals(item.getIdList())
				&& mDeletedIdList.equals(item.getDeletedIdList())
				&& mAddedIdList.equals(item.getAddedIdList());
	}

	/**
	 * Writes the parent id under "chat_room_id" and leaves out the id lists; a null type makes
	 * name() throw, which the catch turns into a null return.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		try {
			json.put("item_id", mItemId);
			json.put("message", mMessage);
			json.put("modifier_id", mModifierId);
			json.put("modifier_name", mModifierName);
			json.put("chat_room_id", mParentId);
			json.put("type", mType.name());
			json.put("time", mTime);
			json.put("status", mStatus);
		} catch (Exception e) {
			json = null;
		}

		return json;
	}

	public String getItemId() {
		return mItemId;
	}

	public void setItemId(String itemId) {
		mItemId = itemId;
	}

	public String getModifierId() {
		return mModifierId;
	}

	public void setModifierId(String modifierId) {
		mModifierId = modifierId;
	}

	public String getModifierName() {
		return mModifierName;
	}

	public void setModifierName(String modifierName) {
		mModifierName = modifierName;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public PushMessageType getType() {
		return mType;
	}

	public void setType(PushMessageType type) {
		mType = type;
	}

	public String getParentId() {
		return mParentId;
	}

	public void setParentId(String parentId) {
		mParentId = parentId;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public ArrayList<String> getAddedIdList() {
		return mAddedIdList;
	}

	public void setAddedIdList(ArrayList<String> addedIdList) {
		mAddedIdList = addedIdList;
	}

	public ArrayList<String> getDeletedIdList() {
		return mDeletedIdList;
	}

	public void setDeletedIdList(ArrayList<String> deletedIdList) {
		mDeletedIdList = deletedIdList;
	}

	public ArrayList<String> getIdList() {
		return mIdList;
	}

	public void setIdList(ArrayList<String> IdList) {
		mIdList = IdList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// -1 marks a null type, matching the check in the Parcel constructor.
		dest.writeInt(mType == null ? -1 : mType.ordinal());
		dest.writeString(mItemId);
		dest.writeString(mParentId);
		dest.writeString(mModifierId);
		dest.writeString(mMessage);
		dest.writeString(mModifierName);
		dest.writeLong(mTime);
		dest.writeStringList(mIdList);
		dest.writeStringList(mDeletedIdList);
		dest.writeStringList(mAddedIdList);
		dest.writeInt(mStatus);
	}

	/**
	 * Android's Parcelable contract requires this static CREATOR to rebuild items from a Parcel.
	 */
	public static final Creator<PushItem> CREATOR = new Creator<PushItem>() {
		@Override
		public PushItem createFromParcel(Parcel in) {
			return new PushItem(in);
		}

		@Override
		public PushItem[] newArray(int size) {
			return new PushItem[size];
		}
	};
}
