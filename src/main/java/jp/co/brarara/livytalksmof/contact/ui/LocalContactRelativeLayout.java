/*
 * Builds the contact list view. It inflates the list layout into itself, fills a
 * LocalContactListAdapter from ContactController's local contacts, and keeps arrLocalContact as
 * the ordered list the adapter is refilled from after each change. Every rebuild sorts by the name
 * for the device language and then regroups with sortTypeLetter. Pull-to-refresh reloads through
 * ContactController, while updateListContact runs an AsyncTask that reads the device address book
 * and either replaces the list or stores and appends the new contacts. A floating section label
 * follows scrolling, a letter bar jumps to the first contact with a given letter, and a tap opens
 * the contact's details screen.
 */
package jp.co.brarara.livytalksmof.contact.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.livytalkforoffice.contactcontroller.ContactController;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.LocalContact;
import jp.co.brarara.livytalkforoffice.contactcontroller.listener.OnLocalContactListener;
import jp.co.brarara.livytalkforoffice.core.http.constant.ErrorCode;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.OverScrollListView.OverScrollListView;
import jp.co.brarara.livytalksmof.component.OverScrollListView.listener.OnRefreshListener;
import jp.co.brarara.livytalksmof.config.AppConfiguration;
import jp.co.brarara.livytalksmof.contact.adapter.LocalContactListAdapter;
import jp.co.brarara.livytalksmof.contact.databasehanler.DatabaseHandler;
import jp.co.brarara.livytalksmof.main.adapter.EditableListAdapter;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;

public class LocalContactRelativeLayout extends RelativeLayout implements
		AdapterView.OnItemClickListener {
	private static final String Tag = "LocalContactRelativeLayout";

	private Context mContext;
	private OverScrollListView mLocalContactListView;
	private TextView mTvCurrentGroup;
	private View mLlCurrentGroup;
	private LocalContactListAdapter mLocalContactAdapter;
	private TextView mLetterTip;
	/**
	 * Set by updateListContact before the task starts. The background task reads it to choose
	 * between replacing the list and saving plus appending.
	 */
	private boolean mIsSearch = false;
	private TextView mTvNoResult;
	private LetterBarView mLetterBarView;
	/**
	 * Ordered list that the adapter is refilled from. getIndexLetter searches this list, so its
	 * order must match the adapter's for letter-bar jumps to land on the right row.
	 */
	private ArrayList<LocalContact> arrLocalContact;

	private MainActivity mActivity;

	public LocalContactRelativeLayout(Context context) {
		this(context, null);
	}

	public LocalContactRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LocalContactRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// Inflating this view with any context that is not a MainActivity throws
		// ClassCastException here.
		mActivity = (MainActivity) mContext;

		initViews(context);
	}

	public void initViews(Context context) {

		LogUtils.info(Tag, "initViews >>");

		// The controller's contacts are copied into a new list. Sorting and later edits then
		// change this list, not the list object the controller returned.
		arrLocalContact = new ArrayList<LocalContact>(ContactController
				.getInstance().getLocalContactList());

		// Orders contacts by getNameForSort for the device language, ignoring case, so "abe" sorts
		// before "Baba".
		Collections.sort(arrLocalContact, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				AppConfiguration.Languages language = AppConfiguration
						.getInstance().getDeviceLanguage(mContext);
				LocalContact p1 = (LocalContact) o1;
				LocalContact p2 = (LocalContact) o2;
				return p1.getNameForSort(language.name()).compareToIgnoreCase(
						p2.getNameForSort(language.name()));
			}

		});
		// Must run after the name sort. sortTypeLetter keeps the existing order inside each group,
		// so contacts stay in name order within a group.
		sortTypeLetter(arrLocalContact);

		View view = LayoutInflater.from(context).inflate(R.layout.contact_list,
				this);

		mLlCurrentGroup = view.findViewById(R.id.layoutselection);
		mTvCurrentGroup = (TextView) view.findViewById(R.id.text_view_section);
		// The floating section label stays hidden until the first scroll callback gives it text.
		mLlCurrentGroup.setVisibility(GONE);

		mTvNoResult = (TextView) view.findViewById(R.id.tvSearchNoLocalContact);
		mLocalContactListView = (OverScrollListView) view
				.findViewById(R.id.contactList);
		mLocalContactListView.setVisibility(View.VISIBLE);

		mLocalContactListView.setPullToRefreshHeaderView(mActivity
				.getLayoutInflater().inflate(R.layout.refresh_view, null));
		mLocalContactListView
				.setOnRefreshListener(onRefreshLocalContactListListener);

		mLocalContactAdapter = new LocalContactListAdapter(mActivity,
				arrLocalContact);
		mLocalContactListView.setAdapter(mLocalContactAdapter);
		mLocalContactAdapter.notifyDataSetChanged();
		mLocalContactListView.setOnItemClickListener(this);
		mLocalContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// nothing to do
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// List position p is read as adapter item p-1, the inverse of the +1 in the letter
				// bar's setSelection. For example, position 5 shows item 4's letter, and position
				// 0 is clamped to item 0 rather than -1.
				if (mLocalContactAdapter.getCount() > 0) {
					final LocalContact localContact = mLocalContactAdapter
							.getItem(firstVisibleItem > 0 ? firstVisibleItem - 1
									: 0);
					if (localContact != null) {
						mTvCurrentGroup.setText(localContact
								.getTypeLetter(AppConfiguration.getInstance()
										.getDeviceLanguage(mContext).name()));
						mLlCurrentGroup.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		mLetterTip = (TextView) view.findViewById(R.id.text_view_letter_tip);
		mLetterBarView = (LetterBarView) view.findViewById(R.id.letter_bar_view);
		mLetterBarView
				.setOnLetterSelectListener(new LetterBarView.ILetterSelectListener() {
					@Override
					public void onLetterSelect(int index, String letter,
							boolean done) {
						// While the finger is on the bar (done false), the letter is shown in
						// mLetterTip; on release the tip is hidden. In both cases the list jumps
						// if some contact has that letter and stays put otherwise.
						if (done) {
							mLetterTip.setVisibility(View.GONE);
						} else {
							mLetterTip.setVisibility(View.VISIBLE);
							mLetterTip.setText(letter);
						}
						// getIndexLetter returns an index into arrLocalContact. Adding 1 turns it
						// into a list position, matching the -1 used in onScroll.
						int itemIndex = getIndexLetter(String.valueOf(letter));
						if (itemIndex != -1) {
							mLocalContactListView.setSelection(itemIndex + 1);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LocalContact localContact = (LocalContact) parent
				.getItemAtPosition(position);
		LocalContactDetailsFragment localContactDetailsFragment = LocalContactDetailsFragment
				.newInstance(localContact.getId(),
						localContact.getIdDeivceContact());
		mActivity.replaceFragment(localContactDetailsFragment, true,
				LocalContactListFragment.BACK_STACK_TAG, true);
	}

	public OverScrollListView getListView() {
		return mLocalContactListView;
	}

	public EditableListAdapter<LocalContact> getAdapter() {
		return mLocalContactAdapter;
	}

	public LocalContactListAdapter getLocalContactAdapter() {
		return mLocalContactAdapter;
	}

	public TextView getTvNoResult() {
		return mTvNoResult;
	}

	/**
	 * Starts a new task on each call. With isSearch true, the list is replaced by the device
	 * contacts not yet known to ContactController; with false, those contacts are stored and
	 * appended instead.
	 */
	public void updateListContact(ContentResolver cr, boolean isSearch) {
		this.mIsSearch = isSearch;
		new LoadDeviceContactData().execute(cr);

	}

	private class LoadDeviceContactData extends
			AsyncTask<ContentResolver, Void, Boolean> {
		Exception error;

		protected void onPreExecute() {
			super.onPreExecute();
			// The full-screen progress bar stays up until onPostExecute hides it, on both success
			// and failure.
			mActivity.showProgressBarFullScreen(mActivity, true,
					mActivity.getString(R.string.text_notification_sync));
		}

		@Override
		protected Boolean doInBackground(ContentResolver... params) {
			try {
				ArrayList<LocalContact> localContactListDevice = new ArrayList<LocalContact>();
				// Any exception during the scan, such as a failed query or a non-numeric
				// HAS_PHONE_NUMBER, makes the task return false with error set.
				Cursor cur = params[0].query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, null);
				if (cur.getCount() > 0) {
					while (cur.moveToNext()) {
						LocalContact mLocalContact = new LocalContact();
						String idContactDevice = cur.getString(cur
								.getColumnIndex(ContactsContract.Contacts._ID));

						String firstname = "";
						String lastname = "";
						String firstnameFurigana = "";
						String lastnameFurigana = "";
						String phoneNumber = "";

						// get phone number
						if (Integer
								.parseInt(cur.getString(cur
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
							// The phone table is queried only when HAS_PHONE_NUMBER parses to a
							// value above 0. Only the first matching phone row is used.
							Cursor cursorPhone = params[0]
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?",
											new String[] { idContactDevice }, null);
							if (cursorPhone.moveToFirst()) {

								final int DATA_POSITION = cursorPhone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
								phoneNumber = cursorPhone.getString(DATA_POSITION);
								if (TextUtils.isEmpty(phoneNumber)) {
									phoneNumber = "";
								}
								// Keeps only digits, +, * and #, so "(03) 1234-5678" becomes
								// "0312345678".
								phoneNumber = phoneNumber.replaceAll(
										"[^\\d\\+\\*\\#]",
										"");
							}
							cursorPhone.close();
						}

						// get name
						String whereName = ContactsContract.Data.MIMETYPE
								+ " = ? AND "
								+ ContactsContract.Data.CONTACT_ID + " = ?";
						String[] whereNameParams = new String[] {
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
								idContactDevice };
						// Name rows are ordered by given name and read in a loop. If a contact has
						// several name rows, the last row's values win. Null or empty fields
						// become "".
						Cursor cursorName = params[0]
								.query(ContactsContract.Data.CONTENT_URI, null,
										whereName, whereNameParams,
										ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

						while (cursorName.moveToNext()) {
							firstname = cursorName
									.getString(cursorName
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
							if (TextUtils.isEmpty(firstname)) {
								firstname = "";
							}

							lastname = cursorName
									.getString(cursorName
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
							if (TextUtils.isEmpty(lastname)) {
								lastname = "";
							}

							// get furigana
							firstnameFurigana = cursorName
									.getString(cursorName
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
							if (TextUtils.isEmpty(firstnameFurigana)) {
								firstnameFurigana = "";
							}

							lastnameFurigana = cursorName
									.getString(cursorName
											.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));
							if (TextUtils.isEmpty(lastnameFurigana)) {
								lastnameFurigana = "";
							}
						}
						cursorName.close();
						mLocalContact.setFirstName(firstname);
						mLocalContact.setLastName(lastname);
						mLocalContact.setPhoneNumber(phoneNumber);
						mLocalContact.setFirstNameFurigana(firstnameFurigana);
						mLocalContact.setLastNameFurigana(lastnameFurigana);
						// A contact is added only when ContactController finds no contact with
						// this device id and the built contact is not empty. A contact the
						// controller already holds under that id is therefore not added again.
						if (ContactController.getInstance()
								.getLocalContactByIdDeviceContact(idContactDevice) == null
								&& !mLocalContact.isEmptyLocalContact()) {

							mLocalContact.setIdDeivceContact(idContactDevice);
							localContactListDevice.add(mLocalContact);
						}
					}
					cur.close();
				}
				if (arrLocalContact == null) {
					return true;
				}
				// Search mode replaces the whole list with just the new device contacts. Sync mode
				// writes them to the database and to ContactController, then appends them and
				// leaves existing entries in place.
				if (mIsSearch) {

					arrLocalContact.clear();
					arrLocalContact.addAll(localContactListDevice);
				}

				else {
					if (!localContactListDevice.isEmpty()) {
						DatabaseHandler databaseHandler = new DatabaseHandler(
								mActivity);
						databaseHandler.addContacts(localContactListDevice);
						ContactController.getInstance().addtoLocalContactList(
								localContactListDevice);
						arrLocalContact.addAll(localContactListDevice);
					}
				}
			} catch (Exception e) {
				error = e;
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The list is re-sorted and regrouped here because the background step may have
				// appended contacts out of order.
				Collections.sort(arrLocalContact, new Comparator() {

					@Override
					public int compare(Object o1, Object o2) {
						AppConfiguration.Languages language = AppConfiguration
								.getInstance().getDeviceLanguage(mContext);
						LocalContact p1 = (LocalContact) o1;
						LocalContact p2 = (LocalContact) o2;
						return p1.getNameForSort(language.name())
								.compareToIgnoreCase(
										p2.getNameForSort(language.name()));
					}

				});
				sortTypeLetter(arrLocalContact);
				mLocalContactAdapter.clear();
				mLocalContactAdapter.addAll(arrLocalContact);
				mLocalContactAdapter.notifyDataSetChanged();

				mActivity.showProgressBarFullScreen(false);
				mActivity.showDialog(-1, R.string.text_notification_sync_completed,
						R.string.ok, null, -1, null);

			} else {
				mActivity.showProgressBarFullScreen(false);
				// doInBackground returns false only from its catch block, which sets error, so a
				// false result leads to the failure dialog.
				if (error != null) {
					mActivity.showDialog(-1,
							R.string.text_notification_sync_failed, R.string.ok,
							null, -1, null);
				}

			}

		}

	}

	/**
	 * Scans arrLocalContact for the first contact whose type letter for the device language equals
	 * letter exactly. Returns that index, or -1 when nothing matches or the list is empty.
	 */
	private int getIndexLetter(String letter) {
		int i;
		AppConfiguration.Languages language = AppConfiguration.getInstance()
				.getDeviceLanguage(mContext);
		for (i = 0; i < arrLocalContact.size(); i++) {
			LocalContact mLocalContact = arrLocalContact.get(i);
			if (letter.equals(mLocalContact.getTypeLetter(language.name()))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A pull starts a reload through ContactController. Cancelling the pull calls
	 * cancelLoadLocalContactData.
	 */
	private OnRefreshListener onRefreshLocalContactListListener = new OnRefreshListener() {

		@Override
		public void onRefresh(Object bizContext) {
			loadNewLocalContact();
		}

		@Override
		public void onRefreshAnimationEnd() {
		}

		@Override
		public void onCancelRefresh() {
			cancelLoadNewLocalContact();
		}
	};

	private void loadNewLocalContact() {

		ContactController.getInstance().loadLocalContactList(
				new OnLocalContactListener() {

					@Override
					public void onSuccess() {
						// Contacts with a non-empty id are removed from arrLocalContact. The
						// remaining ones, which have no id, are passed to addtoLocalContactList
						// before the list is refilled from getLocalContactList, so they can appear
						// alongside the freshly loaded contacts.
						ArrayList<LocalContact> localContactListBeforeLoad = new ArrayList<LocalContact>();
						if (!arrLocalContact.isEmpty()) {
							for (LocalContact localContact : arrLocalContact) {
								if (!TextUtils.isEmpty(localContact.getId())) {
									localContactListBeforeLoad.add(localContact);
								}
							}
							arrLocalContact.removeAll(localContactListBeforeLoad);
							ContactController.getInstance().addtoLocalContactList(
									arrLocalContact);
							arrLocalContact.clear();
						}

						arrLocalContact.addAll(new ArrayList<LocalContact>(
								ContactController.getInstance().getLocalContactList()));

						Collections.sort(arrLocalContact, new Comparator() {

							@Override
							public int compare(Object o1, Object o2) {
								AppConfiguration.Languages language = AppConfiguration
										.getInstance().getDeviceLanguage(mContext);
								LocalContact p1 = (LocalContact) o1;
								LocalContact p2 = (LocalContact) o2;
								return p1.getNameForSort(language.name())
										.compareToIgnoreCase(
												p2.getNameForSort(language.name()));
							}

						});
						sortTypeLetter(arrLocalContact);
						// The adapter keeps its own copy, so it is refilled from the sorted list.
						mLocalContactAdapter.clear();
						mLocalContactAdapter.addAll(arrLocalContact);
						mLocalContactAdapter.notifyDataSetChanged();
						// Both callbacks end the refresh; on success this happens only after the
						// adapter has been refilled.
						mLocalContactListView.finishRefreshing();
					}

					@Override
					public void onFailure(ErrorCode errorCode, String messageError) {
						mLocalContactListView.finishRefreshing();
						mActivity.processMessageError(errorCode, messageError, true);
					}
				});
	}

	private void cancelLoadNewLocalContact() {

		ContactController.getInstance().cancelLoadLocalContactData();
	}

	/**
	 * Reorders arr in place into three blocks and keeps the existing order inside each block,
	 * which is why callers sort by name first. JAPANESE puts non-Latin type letters first, then
	 * those starting with an ASCII letter, then "#" and "1". ENGLISH swaps the first two blocks.
	 * Any other language leaves arr unchanged. For example, type letters B, #, あ become あ, B, #
	 * under JAPANESE and B, あ, # under ENGLISH. Every type letter must be non-empty, or charAt(0)
	 * throws.
	 */
	public void sortTypeLetter(ArrayList<LocalContact> arr) {
		AppConfiguration.Languages language = AppConfiguration.getInstance()
				.getDeviceLanguage(mContext);
		ArrayList<LocalContact> localContacts = new ArrayList<LocalContact>();
		switch (language.name()) {
		case "JAPANESE":
			for (LocalContact mLocalContact : arr) {
				String typeLetter = mLocalContact.getTypeLetter(language.name());
				// 65 to 90 and 97 to 122 are the char codes of A to Z and a to z. This pass takes
				// everything that is neither an ASCII letter nor exactly "#" or "1", so "あ" and
				// "12" both land here.
				int first = typeLetter.charAt(0);
				if (!typeLetter.equals("#")
						&& (first < 65 || first > 90) && (first < 97 || first > 122)
						&& !typeLetter.equals("1")) {

					localContacts.add(mLocalContact);
				}
			}
			for (LocalContact mLocalContact : arr) {
				int first = mLocalContact.getTypeLetter(language.name()).charAt(0);
				// The empty branch skips non-letters, so only type letters starting with A to Z or
				// a to z are added in this pass.
				if ((first < 65 || first > 90) && (first < 97 || first > 122)) {

				} else {
					localContacts.add(mLocalContact);
				}
			}
			for (LocalContact mLocalContact : arr) {
				// The last pass collects exactly "#" and "1". Together with the two passes before
				// it, every contact is added once and only once.
				if (!mLocalContact.getTypeLetter(language.name()).equals(
						"#")
						&& !mLocalContact.getTypeLetter(language.name()).equals(
								"1")) {

				} else {
					localContacts.add(mLocalContact);
				}
			}
			// arr is cleared and refilled from the collected list, so the caller's own list object
			// now holds the new order.
			arr.clear();
			arr.addAll(localContacts);
			break;

		case "ENGLISH":
			// Same three passes as in JAPANESE with the first two swapped, so ASCII-letter groups
			// come before the other groups.
			for (LocalContact mLocalContact : arr) {
				int first = mLocalContact.getTypeLetter(language.name()).charAt(0);
				if ((first < 65 || first > 90) && (first < 97 || first > 122)) {

				} else {
					localContacts.add(mLocalContact);
				}
			}
			for (LocalContact mLocalContact : arr) {
				String typeLetter = mLocalContact.getTypeLetter(language.name());
				int first = typeLetter.charAt(0);
				if (!typeLetter.equals("#")
						&& ((first < 65 || first > 90) && (first < 97 || first > 122))
						&& !typeLetter.equals("1")) {

					localContacts.add(mLocalContact);
				}
			}
			for (LocalContact mLocalContact : arr) {
				if (!mLocalContact.getTypeLetter(language.name()).equals(
						"#")
						&& !mLocalContact.getTypeLetter(language.name()).equals(
								"1")) {
				} else {
					localContacts.add(mLocalContact);
				}
			}
			arr.clear();
			arr.addAll(localContacts);
			break;

		default:
			break;
		}
	}
}
