/*
 * Keeps pending push items under one group key, in one list per message type, along with a
 * notification id, icon resource and title resource. A type must be registered with setDefinedType
 * or setDefinedTypes before saveItem will store items of it. Items leave by content match within
 * their type's list, or by item id or parent id across every list.
 */
package jp.co.brarara.livytalkforoffice.core.push;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.brarara.livytalkforoffice.core.push.constant.PushMessageType;

class PushGroup {
	/**
	 * Starts as "default" until setKey is called.
	 */
	private String mKey = "default" ;
	private int mNotificationId = 0;
	private int mNotificationIconResource = 0;
	private int mNotificationTitleResource = 0;

	/**
	 * A type with no entry here cannot hold items.
	 */
	private Map<PushMessageType, List<PushItem>> mItems = new HashMap<>();

	public String getKey() {
		return mKey;
	}
	public void setKey(String key) {
		mKey = key;
	}

	public Map<PushMessageType, List<PushItem>> getItems() {
		return mItems;
	}

	public void setItems(Map<PushMessageType, List<PushItem>> items) {
		mItems = items;
	}

	/**
	 * Puts a fresh empty list for each given type, so an already registered type loses its saved
	 * items, unlike setDefinedType.
	 */
	public void setDefinedTypes(List<PushMessageType> types) {
		for (PushMessageType pushMessageType : types) {
			mItems.put(pushMessageType, new ArrayList<PushItem>());
		}
	}

	public void setDefinedType(PushMessageType type) {
		if (!mItems.containsKey(type)) {
			mItems.put(type, new ArrayList<PushItem>());
		}
	}

	/**
	 * Returns false for a null item, a null type or an unregistered type; the same item can be
	 * added more than once.
	 */
	public boolean saveItem(PushItem item) {
		boolean result = false;
		if (item != null && item.getType() != null) {
			List<PushItem> itemList = mItems.get(item.getType());
			if (itemList != null) {
				itemList.add(item);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Removes the first item with the same content, as the item comes back from a notification's
	 * intent as a copy. Returns true whenever the type is registered, even if the item was not in
	 * the list.
	 */
	public boolean removeItem(PushItem item) {
		boolean result = false;
		if (item != null && item.getType() != null) {
			List<PushItem> itemList = mItems.get(item.getType());
			if (itemList != null) {
				for (PushItem savedItem : itemList) {
					if (savedItem.equalsContent(item)) {
						// The break right after removing keeps the for-each loop from reaching its
						// next step, which would throw ConcurrentModificationException.
						itemList.remove(savedItem);
						break;
					}
				}
				result = true;
			}
		}

		return result;
	}

	public boolean removeItemById(String itemId) {
		boolean result = false;
		// A null or empty id removes nothing.
		if (TextUtils.isEmpty(itemId)) {
			return result;
		}

		for (Map.Entry<PushMessageType, List<PushItem>> entry : mItems.entrySet()) {
			List<PushItem> itemList = entry.getValue();

			for (int i = 0; i < itemList.size(); i++) {
				PushItem item = itemList.get(i);
				if (item.getItemId().equals(itemId)) {
					// Decrementing i makes the element shifted into slot i be checked next: with
					// matches at 0 and 1, removing index 0 sets i to -1, the loop raises it to 0
					// and the second match is removed too.
					itemList.remove(i--);
					result = true;
				}
			}
		}

		return result;
	}

	public boolean removeItemByParentId(String parentId) {
		boolean result = false;
		if (TextUtils.isEmpty(parentId)) {
			return result;
		}

		for (Map.Entry<PushMessageType, List<PushItem>> entry : mItems.entrySet()) {
			List<PushItem> itemList = entry.getValue();

			for (int i = 0; i < itemList.size(); i++) {
				PushItem item = itemList.get(i);
				if (item.getParentId().equals(parentId)) {
					itemList.remove(i--);
					result = true;
				}
			}
		}

		return result;
	}

	public int getNotificationId() {
		return mNotificationId;
	}

	public void setNotificationId(int notificationId) {
		mNotificationId = notificationId;
	}

	public int getNotificationIconResource() {
		return mNotificationIconResource;
	}

	public void setNotificationIconResource(final int notificationIconResource) {
		mNotificationIconResource = notificationIconResource;
	}

	public int getNotificationTitleResource() {
		return mNotificationTitleResource;
	}

	public void setNotificationTitleResource(final int notificationTitleResource) {
		mNotificationTitleResource = notificationTitleResource;
	}

	/**
	 * True as soon as any registered type holds an item.
	 */
	public boolean isAtLeastAnItem() {
		for (Map.Entry<PushMessageType, List<PushItem>> entry : mItems.entrySet()) {
			List<PushItem> list = entry.getValue();
			if (!list.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the lists are cleared; registered types, key and notification settings stay.
	 */
	public void resetData() {
		for (Map.Entry<PushMessageType, List<PushItem>> entry : mItems.entrySet()) {
			List<PushItem> list = entry.getValue();
			list.clear();
		}
	}
}
