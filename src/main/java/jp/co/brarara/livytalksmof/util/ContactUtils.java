/*
 * Helpers over contact data: one asks the contact controller whether a group has child
 * departments, and two join contacts' full names, either into one comma-separated string or into a
 * list whose first non-empty name carries a tag.
 */
package jp.co.brarara.livytalksmof.util;

import java.util.ArrayList;
import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;

public class ContactUtils {

	protected static final String TAG = ContactUtils.class.getSimpleName();

	public static boolean hasChildGroup(String strGroupId) {
		// True only when the controller returns a non-null, non-empty department list for this id.
		List<Group> temp = ContactController.getInstance().getDepartmentList(strGroupId);
		return temp != null && !temp.isEmpty();
	}

	/**
	 * Concatenate full name.
	 * @param contacts
	 * @return
	 */
	public static String concatenateFullName(List<Contact> contacts) {
		StringBuilder builderFullName = new StringBuilder();

		// A null or empty list yields "".
		if (contacts == null || contacts.isEmpty()) {
			return builderFullName.toString();
		}

		for (int i = 0; i < contacts.size(); i++) {
			Contact ct = contacts.get(i);
			if (ct != null) {
				builderFullName.append(ct.getFullName());

				if (i != contacts.size() - 1) {
					builderFullName.append(", ");
				}
			}
		}
		return builderFullName.toString();
	}

	/**
	 * Concatenate full name.
	 * @param contacts
	 * @param strTag
	 * @return
	 */
	public static List<String> concatenateFullNameArray(List<Contact> contacts, String strTag) {

		List<String> arrFullName = new ArrayList<>();

		// Only the first contact with a non-empty full name gets strTag; for names "", "Ann", "Bo"
		// and tag "@" the result is ["@Ann", "Bo"], and empty names are dropped.
		boolean bcheck = true;
		for (int i = 0; i < contacts.size(); i++) {
			Contact ct = contacts.get(i);
			if (ct != null) {
				String strFullName = "";
				if( bcheck && ct.getFullName().length() > 0){
					strFullName = strTag;
					bcheck = false;
				}
				if(ct.getFullName().length() > 0){
					strFullName += ct.getFullName();
					arrFullName.add(strFullName);
				}
			}
		}
		return arrFullName;
	}
}
