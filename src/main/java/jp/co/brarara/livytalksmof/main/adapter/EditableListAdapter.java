package jp.co.brarara.livytalksmof.main.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.brarara.core.util.LogUtils;
import jp.co.brarara.core.util.Util;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.contact.ui.ContactSelectingFragment;
import jp.co.brarara.livytalksmof.main.ui.MainActivity;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class EditableListAdapter<T> extends BaseAdapter implements Filterable {

    private static final String TAG = EditableListAdapter.class.getSimpleName();

    public static class ViewHolder {

        public TextView rowHeader;
        public View rowContent;
        public CheckBox checkBox;
        public ImageView btnUnread;
        public ImageView ivCall;
        public ImageView ivChat;
        public ImageView ivState;
        public ImageView ivDirection;
        public TextView tvNews;
        public AvatarImageView ivRoundedAvatar;
        public AvatarImageView ivCircularAvatar;
        public TextView tvCompany;
        public TextView tvName;
        public TextView tvSummary;
        public TextView tvTimeEnd;
        public TextView tvStatus;
        public ImageView ivDragDrop;
        public ImageView ivStatusUser;
    }

    protected static class StateItem {

        /** 固定 */
        private boolean locked = false;
        /** 選択済 */
        private boolean checked = false;
        /** ハイライト */
        private boolean highlighted = false;

        /**
         * Boolean arguments are unboxed, so passing null throws.
         */
        StateItem(Boolean checked, Boolean locked, Boolean highlighted) {
            this.checked = checked;
            this.locked = locked;
            this.highlighted = highlighted;
        }

        void set(final Boolean checked, final Boolean locked, final Boolean highlighted) {
            this.checked = checked;
            this.locked = locked;
            this.highlighted = highlighted;
        }
    }

    public interface OnCheckItemChangeListener {
        void onCheckItemChanged(int position, boolean newValue);
    }

    public static final float ALPHA_DISABLED = 0.4f;
    public static final float ALPHA_SHOWN = 1.0f;

    private Context mContext;
    private EditableListAdapterFilter mFilter;

    /**
     * 編集モード
     */
    private boolean mEditing = false;

    /**
     * ドラッグ状態
     */
    private boolean mDragging = false;

    /**
     * ステータス(Locked, CheckBox状態)
     */
    private Map<T, StateItem> mStateItems = new HashMap<T, StateItem>();
    private OnCheckItemChangeListener mOnCheckItemChangeListener;
    private int mHighlightColor = Color.RED;
    private int mDefaultColor = Color.BLACK;

    private List<T> mObjects = new ArrayList<T>();
    private List<T> mOriginalValues = Collections.synchronizedList(new ArrayList<T>());

    /** 編集開始時点でのデータ */
    private List<T> mSavedDataBeforeEdit = new ArrayList<T>();

    /** 編集開始時点での全データ */
    private List<T> mSavedAllDataBeforeEdit = new ArrayList<T>();

    /** 編集開始時点でのマップ内ステータス */
    private Map<T, StateItem> mSavedStateItemsBeforeEdit = new HashMap<T, StateItem>();

    /** Postハンドラー */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * チェックボックスがシングルタップ状態
     */
    private boolean mSingleTabCheckBox = false;

    public EditableListAdapter(final Context context, List<T> data) {
        mContext = context;
        addAll(data);
        mHighlightColor = Util.getColor(context, R.color.new_badge_bg);
    }

    /**
     * Gets the Context from this Adapter
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Returns number of items in List of this Adapter
     */
    @Override
    public int getCount() {
        return mObjects.size();
    }

    /**
     * Returns an item from List of this Adapter by specific position in List.
     */
    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    /**
     * Always returns 0.
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so list views cannot tell rows apart by id.
        return 0;
    }

    /**
     * Returns the work mode state of this Adapter: EDITING or NORMAL.
     *
     * @return <code>true<code/> if this Adapter is on EDITING mode.
     */
    public boolean isEditing() {
        return mEditing;
    }

    /**
     * Sets this Adapter to work mode EDITING.
     */
    public void edit() {
        edit(false);
    }

    /**
     * Stops EDITING work mode from this Adapter.
     */
    public void stopEditing() {
        if (mEditing) {
            mEditing = false;
            mDragging = false;
            mSavedDataBeforeEdit.clear();
            mSavedAllDataBeforeEdit.clear();
            mSavedStateItemsBeforeEdit.clear();

            LogUtils.trace(TAG, "Number of items changed: " + getStateValues().size());
            // Leaving edit mode drops every state entry, including locks and highlights set before
            // editing began.
            clearStateAllItem();
            notifyDataSetChanged();
        }
    }

    /**
     * Cancel EDITING work mode and revert changes to previous state.
     */
    public void cancelEditing() {
        if (mEditing) {
            // The order is only rolled back if this edit session enabled dragging; in a non-drag
            // edit, deletions done with doDeleteAction stay in effect after cancelling.
            if (mDragging && isChangedByDragging()) {
                // clear() empties both the visible and the full list, and addAll then re-applies
                // any active filter to the saved full snapshot.
                clear();
                addAll(mSavedAllDataBeforeEdit);
            }
            // stopEditing discards the saved snapshot and all check, lock and highlight state, so
            // cancelling also clears those.
            stopEditing();
        }
    }

    protected boolean shownCheckBoxOnRight() {
        return false;
    }

    /**
     * すべてのチェックボックスは押下して有効の可否です
     */
    public void setSingleTabCheckBox(boolean singleCheck) {
        mSingleTabCheckBox = singleCheck;
    }

    /**
     * シングルタップを使うかのフラッグ
     */
    public boolean isSingleTabCheckBox() {
        return mSingleTabCheckBox;
    }

    /**
     * Sets this Adapter to work mode EDITING.
     *
     * @param draggable <code>true<code/> for using Drag&Drop mode.
     */
    public void edit(boolean draggable) {

        if (!mEditing) {
            mEditing = true;
            mDragging = draggable;

            mSavedDataBeforeEdit.clear();
            mSavedAllDataBeforeEdit.clear();
            mSavedAllDataBeforeEdit.addAll(mOriginalValues);
            mSavedStateItemsBeforeEdit.clear();
            // This snapshot holds only the visible rows for comparison; the full list is saved
            // separately for a rollback.
            for (int i = 0; i < getCount(); i++) {
                mSavedDataBeforeEdit.add(getItem(i));
            }
            // The saved map holds the same StateItem objects as the live map, so later changes to
            // an item's flags also show in the saved copy.
            for (Map.Entry<T, StateItem> e : getStateValues().entrySet()) {
                mSavedStateItemsBeforeEdit.put(e.getKey(), e.getValue());
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Changing the checkbox fires the listener set in getView, which updates the state map; this
     * method does not set the state itself.
     */
    public void toggleCheck(final T data, ViewHolder holder) {
        if (!isLocked(data)) {
            if(isSingleTabCheckBox()){

                // In single-tap mode the row is locked before being checked, so it cannot be
                // unchecked again; isLocked was tested above, so this runs at most once per row.
                setLockedRow(data, true);
            }
            boolean apply = !isSelected(data);
            holder.checkBox.setChecked(apply);
        }
    }

    /**
     * Get a View that displays the data at the specified position in the data set. Row specific
     * data is bound in {@link #bindDataToView(int, View, ViewHolder, Object)}.
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater layoutInflater = ((Activity) mContext).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.editable_list_row, parent, false);

            holder = new ViewHolder();
            holder.rowHeader = (TextView) convertView.findViewById(R.id.rowHeader);
            holder.rowContent = convertView.findViewById(R.id.rowContent);

            CheckBox checkBoxRight = (CheckBox) convertView.findViewById(R.id.cbRight);
            CheckBox checkBoxLeft = (CheckBox) convertView.findViewById(R.id.cbLeft);
            holder.tvCompany = (TextView) convertView.findViewById(R.id.tvCompany);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvSummary = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvTimeEnd = (TextView) convertView.findViewById(R.id.tvTimeEnd);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);

            holder.tvNews = (TextView) convertView.findViewById(R.id.tvNews);

            holder.btnUnread = (ImageView) convertView.findViewById(R.id.btnUnread);
            holder.ivCall = (ImageView) convertView.findViewById(R.id.ivCall);
            holder.ivChat = (ImageView) convertView.findViewById(R.id.ivChat);
            holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
            holder.ivDirection = (ImageView) convertView.findViewById(R.id.ivDirection);
            holder.ivRoundedAvatar = (AvatarImageView) convertView.findViewById(R.id.ivRoundedAvatar);
            holder.ivCircularAvatar = (AvatarImageView) convertView.findViewById(R.id.ivCircularAvatar);

            holder.ivDragDrop = (ImageView) convertView.findViewById(R.id.ivDragDrop);
            holder.ivStatusUser = (ImageView) convertView.findViewById(R.id.ivStatusUser);
            // Only one of the two checkboxes is used per row; the other is hidden once, when the
            // view is inflated.
            if (shownCheckBoxOnRight()) {
                ViewUtils.makeViewGone(checkBoxLeft);
                holder.checkBox = checkBoxRight;
            } else {
                ViewUtils.makeViewGone(checkBoxRight);
                holder.checkBox = checkBoxLeft;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final T data = getItem(position);
        if (data != null) {
            // Optional views start hidden on every bind so that bindDataToView only has to show
            // what a row needs; recycled views would otherwise keep the previous row's views.
            ViewUtils.makeViewGone(holder.rowHeader);
            ViewUtils.makeViewGone(holder.ivCircularAvatar);
            ViewUtils.makeViewGone(holder.tvStatus);
            ViewUtils.makeViewGone(holder.btnUnread);
            ViewUtils.makeViewGone(holder.ivCall);
            ViewUtils.makeViewGone(holder.ivChat);
            ViewUtils.makeViewGone(holder.ivState);
            ViewUtils.makeViewGone(holder.tvNews);

            ViewUtils.makeViewGone(holder.ivDirection);
            ViewUtils.makeViewGone(holder.tvCompany);
            ViewUtils.makeViewVisibility(holder.rowContent);

            final boolean isLocked = isLocked(data);
            // The listener is replaced on every bind because row views are recycled; otherwise a
            // reused checkbox would still update the earlier row's item.
            if (mEditing) {
                if (isLocked) {
                    // The listener is removed before setChecked below, so binding a locked row
                    // does not report a change.
                    holder.checkBox.setOnCheckedChangeListener(null);
                } else {
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // In single-tap mode a checkbox is disabled as soon as it is checked,
                            // so the user cannot uncheck it.
                            if(isChecked && isSingleTabCheckBox()){
                                holder.checkBox.setEnabled(false);
                            }
                            // setChecked during binding also triggers this listener; the
                            // comparison keeps that from being reported as a user change.
                            if (isChecked != isSelected(data)) {
                                setSelectedRow(data, isChecked);
                                if (mOnCheckItemChangeListener != null) {
                                    mOnCheckItemChangeListener.onCheckItemChanged(position, isChecked);
                                }
                            }
                        }
                    });
                }
                boolean isSelected = isSelected(data);
                // When the row is not locked, this runs after the new listener is set, but the
                // value equals the stored state, so the listener does nothing.
                holder.checkBox.setChecked(isSelected);
                // A locked row only keeps a visible, disabled checkbox when it is checked and the
                // box sits on the right; otherwise the box is hidden.
                if (isLocked) {
                    if (!isSelected) {
                        ViewUtils.makeViewGone(holder.checkBox);
                    } else {
                        if (shownCheckBoxOnRight()) {
                            ViewUtils.makeViewVisibility(holder.checkBox);
                            holder.checkBox.setEnabled(false);
                        } else {
                            ViewUtils.makeViewGone(holder.checkBox);
                            holder.checkBox.setEnabled(false);
                        }
                    }
                } else {
                    ViewUtils.makeViewVisibility(holder.checkBox);
                    holder.checkBox.setEnabled(true);
                }
            } else {
                ViewUtils.makeViewGone(holder.checkBox);
                // The box is re-enabled outside edit mode so a recycled view does not carry a
                // disabled state into the next edit session.
                holder.checkBox.setEnabled(true);
            }

            bindDataToView(position, convertView, holder, data);

            // Highlight colours are set after bindDataToView, so a subclass cannot change these
            // three text colours there.
            if (isHighlighted(data)) {
                holder.tvCompany.setTextColor(mHighlightColor);
                holder.tvName.setTextColor(mHighlightColor);
                holder.tvSummary.setTextColor(mHighlightColor);

            } else {
                holder.tvCompany.setTextColor(mDefaultColor);
                holder.tvName.setTextColor(mDefaultColor);
                holder.tvSummary.setTextColor(mDefaultColor);
            }

            if (mDragging && !isLocked) {
                ViewUtils.makeViewVisibility(holder.ivDragDrop);
            } else {
                ViewUtils.makeViewGone(holder.ivDragDrop);
            }


            // The context must be a MainActivity, or this cast throws. In the contact tab,
            // ivStatusUser is shown only when a top fragment exists and it is not a
            // ContactSelectingFragment; in other cases it keeps its earlier visibility from the
            // recycled view.
            if(((MainActivity)mContext).getSelectedBottomType().equals("CONTACT")){
                Fragment fragment = ((MainActivity)mContext).getTopFragment();
                if(fragment!=null && !(fragment instanceof ContactSelectingFragment)){
                    ViewUtils.makeViewVisibility(holder.ivStatusUser);
                }
            } else{
                ViewUtils.makeViewGone(holder.ivStatusUser);
            }
        }

        return convertView;
    }

    /**
     * Subclasses fill the row here; the base class binds nothing.
     */
    protected void bindDataToView(int position, View convertView, ViewHolder holder, T data) {
    }

    /**
     * Remove all data of this Adapter.
     */
    public void clear() {
        mObjects.clear();
        mOriginalValues.clear();
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(T object) {
        // Null objects are dropped, so neither list ever holds null.
        if (object != null) {
            mOriginalValues.add(object);
            if (isFiltering()) {
                if (isTrueFilterCondition(object, getEditableListAdapterFilter().getKeyword())) {
                    mObjects.add(object);
                }
            } else {
                mObjects.add(object);
            }
        }
    }

    /**
     * Adds the specified <code>collection</code> at the end of the array.
     *
     * @param collection The <code>collection</code> to add at the end of the array; ignored if null or empty.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null && !collection.isEmpty()) {
            this.mOriginalValues.addAll(collection);
            if (isFiltering()) {
                for (T t : collection) {
                    if (isTrueFilterCondition(t, getEditableListAdapterFilter().getKeyword())) {
                        this.mObjects.add(t);
                    }
                }
            } else {
                this.mObjects.addAll(collection);
            }
        }
    }

    /**
     * Remove the <code>object</code> from the List of this Adapter.
     *
     * @param object The object should be removed from the List.
     */
    public void remove(T object) {
        if (object != null) {
            // Only the first equal object is removed from each list.
            if (mOriginalValues.indexOf(object) != -1) {
                mOriginalValues.remove(object);
            }
            if (isFiltering()) {
                // Remove from mObjects to update List of this Adapter
                if (isTrueFilterCondition(object, getEditableListAdapterFilter().getKeyword())) {
                    if (mObjects.indexOf(object) != -1) {
                        mObjects.remove(object);
                    }
                }
            } else {
                mObjects.remove(object);
            }
        }
    }

    /**
     * Insert the <code>object</code> into the List of this Adapter at a specific position.
     *
     * @param object The object will be added to the List
     * @param index  The position of the object in the List
     */
    public void insert(T object, int index) {
        if (object != null) {
            // The index is a position in the visible list; while a filter is active it is mapped
            // to the matching position in the full list.
            if (isFiltering()) {
                // While filtering, an object is shown only if it matches the keyword and the index
                // lies inside the visible list or at its end; otherwise it goes only into
                // mOriginalValues at the given index.
                boolean isValidIndex = (index < 0 || index > mObjects.size()) ? false : true;
                if (isTrueFilterCondition(object, getEditableListAdapterFilter().getKeyword()) && isValidIndex) {
                    mOriginalValues.add(index < mObjects.size() ? mOriginalValues.indexOf(mObjects.get(index)) : mOriginalValues.size(), object);
                    mObjects.add(index, object);
                } else {
                    mOriginalValues.add(index, object);
                }
            } else {
                mOriginalValues.add(index, object);
                mObjects.add(index, object);
            }
        }
    }

    /**
     * Move the <code>object</code> to a new position in the List of this Adapter.
     *
     * @param fromPosition The current position of the <code>object</code> in the List.
     * @param toPosition   The expected position of the object.
     */
    public void move(int fromPosition, int toPosition) {
        // Moving is done as remove then insert, so the item's entry in mStateItems is kept; the
        // map is keyed by the object, not by position.
        if (fromPosition != toPosition) {
            T object = getItem(fromPosition);
            remove(object);
            insert(object, toPosition);
        }
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param items The items to add at the end of the array.
     */
    public void addAll(T... items) {
        if (items != null && items.length != 0) {
            Collection<T> coll = new ArrayList<T>();
            for (T t : items) {
                coll.add(t);
            }
            addAll(coll);
        }
    }

    /**
     * Remove items in List of this Adapter.
     *
     * @param datas The items should be removed from the List.
     */
    public void removeAll(Collection<? extends T> datas) {
        if (datas != null && !datas.isEmpty()) {
            for (T t : datas) {
                remove(t);
            }
        }
    }

    /**
     * Returns <code>true</code> if the specified object exist in the List of this Adapter.
     *
     * @param object The object will be checked
     */
    public boolean contains(T object) {
        return (getIndexOf(object) != -1) ? true : false;
    }

    /**
     * Get index of an <code>object</code> in list of this Adapter
     *
     * @param object The object will be found out the index
     * @return Returns -1 if <code>object</code> is not exist in the list of this Adapter
     */
    public int getIndexOf(T object) {
        return mObjects.indexOf(object);
    }

    /**
     * Locks the specified object on List of this Adapter.
     *
     * @param object The object will be locked.
     */
    public void lock(T object) {
        setLockedRow(object, true);
    }

    /**
     * Locks the specified Collection on List of this Adapter.
     * <p/>
     * A locked object will be ignored when checking all check-boxes on List of this Adapter. So
     * that the locked object will still remain inside list after
     * <code>doDeleteAction()</code>.
     *
     * @param lockedObjects The Collection to lock in List of this Adapter.
     */
    public void lock(Collection<? extends T> lockedObjects) {
        if (lockedObjects != null && !lockedObjects.isEmpty()) {
            for (T t : lockedObjects) {
                setLockedRow(t, true);
            }
        }
    }

    /**
     * Lock all objects in List of this Adapter.
     */
    public void lockAll() {
        for (int i = 0; i < getCount(); i++) {
            setLockedRow(getItem(i), true);
        }
    }

    /**
     * Clears all locked objects in List of this Adapter.
     */
    public void unlockAll() {
        // This clears lock flags only; entries stay in the map.
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (item.locked) {
                item.locked = false;
            }
        }
    }

    /**
     * Highlight a Collection on List of this Adapter.
     * A highLight object just only change text color its background is unchanged its see basically
     * @param highlightObjects The Collection to highlight in List of this Adapter.
     */
    public void highlight(Collection<? extends T> highlightObjects) {
        if (highlightObjects != null && !highlightObjects.isEmpty()) {
            for (T t : highlightObjects) {
                setHighlightRow(t, true);
            }
        }
    }

    /**
     * Clears all highlighted objects in List of this Adapter.
     */
    public void clearHighlight() {
        // This clears highlight flags only; check and lock flags are kept.
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (item.highlighted) {
                item.highlighted = false;
            }
        }
    }


    /**
     * Checking the Collection on List of this Adapter.
     *
     * @param checkObjects The Collection to check in List of this Adapter.
     */
    public void check(Collection<? extends T> checkObjects) {
        if (checkObjects != null && !checkObjects.isEmpty()) {
            for (T t : checkObjects) {
                setSelectedRow(t, true);
            }
        }
    }

    /**
     * Check all objects in List of this Adapter.
     */
    public void checkAll() {
        // Locked items with no state entry cannot exist, since locking creates one, so items
        // without an entry are simply checked. Only visible rows are affected.
        for (T object : mObjects) {
            StateItem item = getStateValues().get(object);
            if (item == null) {
                setSelectedRow(object, true);
            } else {
                // Locked rows keep their current check state.
                if (!item.checked && !item.locked) {
                    item.checked = true;
                }
            }
        }
    }

    /**
     * Uncheck all objects in List of this Adapter.
     */
    public void uncheckAll() {
        // Locked items keep their check state.
        for (T object : mObjects) {
            StateItem item = getStateValues().get(object);
            if (item == null) {
                setSelectedRow(object, false);
            } else {
                if (item.checked && !item.locked) {
                    item.checked = false;
                }
            }
        }
    }

    public void clearStateAllItem() {
        clearStateValues();
    }

    /**
     * Delete checked, not locked objects on List of this Adapter
     */
    public void doDeleteAction() {
        List<T> deleteList = getCheckedDataNotLock();
        doDeleteAction(deleteList);
    }

    /**
     * Delete objects on List of this Adapter
     *
     * @param willBeDeleteDataList The object expected to delete from the List
     */
    protected void doDeleteAction(final List<T> willBeDeleteDataList) {
        // A null list throws here; an empty list does nothing.
        if (!willBeDeleteDataList.isEmpty()) {
            for (T data : willBeDeleteDataList) {
                // State is dropped from both the live map and the saved map, so cancelling an edit
                // does not bring deleted rows back through the saved state.
                mSavedStateItemsBeforeEdit.remove(data);
                getStateValues().remove(data);
            }
            mSavedDataBeforeEdit.removeAll(willBeDeleteDataList);
            mSavedAllDataBeforeEdit.removeAll(willBeDeleteDataList);
            // removeAll goes through remove(), so each deletion updates both the full and the
            // visible lists.
            removeAll(willBeDeleteDataList);
        }
    }

    /**
     * Gets the checked data full field.
     *
     * @return the checked data full field
     */
    public List<T> getCheckedData() {
        // The result comes from the state map, so it can include items that are no longer visible;
        // getIndexOf gives -1 for those, so they sort first.
        List<T> checkedList = new ArrayList<T>();
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (item.checked) {
                checkedList.add(e.getKey());
            }
        }

        // Sort by index in display list
        Collections.sort(checkedList, getIndexComparator());
        return checkedList;
    }

    /**
     * Gets the checked data.
     *
     * @return the checked data
     */
    public ArrayList<T> getCheckedDataNotLock() {
        ArrayList<T> checkedNotLockList = new ArrayList<T>();
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (item.checked && !item.locked) {
                checkedNotLockList.add(e.getKey());
            }
        }

        // Sort by index in display list
        Collections.sort(checkedNotLockList, getIndexComparator());
        return checkedNotLockList;
    }

    /**
     * Gets the unchecked data.
     *
     * @return the unchecked data
     */
    public ArrayList<T> getUncheckedData() {
        ArrayList<T> uncheckedList = new ArrayList<T>();
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (!item.checked && !item.locked) {
                uncheckedList.add(e.getKey());
            }
        }

        // Sort by index in display list
        Collections.sort(uncheckedList, getIndexComparator());
        return uncheckedList;
    }

    /**
     * Gets the highlighted objects.
     *
     * @return the highlighted data
     */
    public ArrayList<T> getHighlightedData() {
        ArrayList<T> uncheckedList = new ArrayList<T>();
        Map<T, StateItem> stateItems = getStateValues();
        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem item = e.getValue();
            if (item.highlighted) {
                uncheckedList.add(e.getKey());
            }
        }

        // Sort by index in display list
        Collections.sort(uncheckedList, getIndexComparator());
        return uncheckedList;
    }

    /**
     * Gets index comparator.
     *
     * @return the index comparator
     */
    private Comparator<T> getIndexComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                int lIdx = getIndexOf(lhs);
                int hIdx = getIndexOf(rhs);
                // Index -1 for items not in the visible list sorts them before every visible item.
                return (lIdx < hIdx) ? -1 : ((lIdx == hIdx) ? 0 : 1);
            }
        };
    }

    /**
     * 選択状態のマップを取得する。
     *
     * @return map native checked data map
     */
    protected Map<T, StateItem> getStateValues() {
        return mStateItems;
    }

    /**
     * 選択状態のマップをクリアする。
     */
    protected void clearStateValues() {
        mStateItems.clear();
    }

    /**
     * A missing entry is created with every flag false before the one flag is set; setLockedRow
     * and setHighlightRow work the same way.
     */
    protected void setSelectedRow(final T data, final boolean value) {
        StateItem stateItem = getStateValues().get(data);
        if (stateItem == null) {
            stateItem = new StateItem(false, false, false);
        }
        stateItem.checked = value;
        getStateValues().put(data, stateItem);
    }

    protected void setLockedRow(final T data, final boolean value) {
        StateItem stateItem = getStateValues().get(data);
        if (stateItem == null) {
            stateItem = new StateItem(false, false, false);
        }
        stateItem.locked = value;
        getStateValues().put(data, stateItem);
    }

    protected void setHighlightRow(final T data, final boolean value) {
        StateItem stateItem = getStateValues().get(data);
        if (stateItem == null) {
            stateItem = new StateItem(false, false, false);
        }
        stateItem.highlighted = value;
        getStateValues().put(data, stateItem);
    }

    /**
     * 選択されたかどうか
     *
     * @param data 引数ステータスマップ
     * @return true, if is selected
     */
    public boolean isSelected(final T data) {
        StateItem stateItem = getStateValues().get(data);
        return (stateItem != null && stateItem.checked);
    }

    /**
     * ロックされたかどうか
     *
     * @param data 引数ステータスマップ
     * @return true, if is locked
     */
    public boolean isLocked(final T data) {
        StateItem stateItem = getStateValues().get(data);
        return (stateItem != null && stateItem.locked);
    }

    /**
     * ハイライトされたかどうか
     *
     * @param data 引数ステータスマップ
     * @return true, if is highlighted
     */
    public boolean isHighlighted(final T data) {
        StateItem stateItem = getStateValues().get(data);
        return (stateItem != null && stateItem.highlighted);
    }

    /**
     * Gets the on check item change listener.
     *
     * @return the on check item change listener
     */
    public OnCheckItemChangeListener getOnCheckItemChangeListener() {
        return mOnCheckItemChangeListener;
    }

    /**
     * Sets the on check item change listener.
     *
     * @param onCheckItemChangeListener the new on check item change listener
     */
    public void setOnCheckItemChangeListener(OnCheckItemChangeListener onCheckItemChangeListener) {
        mOnCheckItemChangeListener = onCheckItemChangeListener;
    }

    /**
     * Checks if is changed by dragging.
     *
     * @return true, if is changed by dragging
     */
    public boolean isChangedByDragging() {
        // Equal length is needed first; a different count after deletions counts as changed.
        if (getCount() == mSavedDataBeforeEdit.size()) {
            for (int i = 0; i < getCount(); i++) {
                // The saved items are non-null, since add() never stores null.
                if (!mSavedDataBeforeEdit.get(i).equals(getItem(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public boolean isAllLocked() {
        boolean allLocked = true;
        for (int i = 0; i < getCount(); i++) {
            if (!isLocked(getItem(i))) {
                return false;
            }
        }
        return allLocked;
    }

    public boolean isAllChecked() {
        boolean allChecked = true;
        for (int i = 0; i < getCount(); i++) {
            T t = getItem(i);
            if (!isSelected(t) && !isLocked(t)) {
                return false;
            }
        }
        return allChecked;
    }

    /**
     * Returns true when some item is checked and not locked.
     */
    public boolean hasChecked() {
        boolean hasChecked = true;
        Map<T, StateItem> stateItems = getStateValues();

        for (Map.Entry<T, StateItem> e : stateItems.entrySet()) {
            StateItem stateItem = e.getValue();
            // Without a filter, only items still in the displayed list count
            if (stateItem.checked && !stateItem.locked
                    && (isFiltering() || getIndexOf(e.getKey()) != -1)) {
                // With a filter active, a checked item counts even if it is hidden.
                return hasChecked;
            }
        }
        return !hasChecked;
    }

    /**
     * Get dragging state from this Adapter.
     *
     * @return <code>true<code/> if start dragging from List of this Adapter.
     */
    public boolean isDragging() {
        return mDragging;
    }

    /**
     * Notifies List of changed in mObjects after <code>milisecond</code>. This executed on UI main
     * thread.
     *
     * @param milisecond Delay time.
     */
    public void notifyDataSetChangedDelay(long milisecond) {
        // The handler runs on the main looper, so this may be called from any thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        }, milisecond);
    }

    /**
     * If returns true, object is acceptable for using in the list.
     */
    protected boolean isTrueFilterCondition(T item, CharSequence constraint) {
        // item.toString() must not return null. Matching is a case-insensitive substring test in
        // the default locale.
        String spc = item.toString().toLowerCase(Locale.getDefault());
        String spfx = constraint.toString().toLowerCase(Locale.getDefault());
        return spc.contains(spfx);
    }

    /**
     * Sets filter condition.
     */
    public void setFilterKeyword(CharSequence constraint) {
        getEditableListAdapterFilter().setKeyword(constraint);
    }

    /**
     * Whether the List already applied filtering or not.
     */
    public boolean isFiltering() {
        // A null or empty keyword means no filter is active.
        boolean isFiltering = TextUtils.isEmpty(getEditableListAdapterFilter().getKeyword()) ? false : true;
        return isFiltering;
    }

    @Override
    public Filter getFilter() {
        return getEditableListAdapterFilter();
    }

    private EditableListAdapterFilter getEditableListAdapterFilter() {
        if (mFilter == null) {
            mFilter = new EditableListAdapterFilter();
        }
        return mFilter;
    }

    private class EditableListAdapterFilter extends Filter {

        private CharSequence mKeyword = "";

        public CharSequence getKeyword() {
            return mKeyword;
        }

        public void setKeyword(CharSequence keyword) {
            mKeyword = keyword;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // The keyword is stored in publishResults, on the main thread, together with the
            // displayed list.
            if (constraint != null && constraint.length() > 0) {

                List<T> filterList = new ArrayList<T>();
                synchronized (mOriginalValues) {
                    for (T item : mOriginalValues) {
                        if (isTrueFilterCondition(item, constraint)) {
                            filterList.add(item);
                        }
                    }
                }

                result.count = filterList.size();
                result.values = filterList;
            } else {
                // An empty or null constraint returns the backing list itself, not a copy;
                // publishResults then copies its elements into mObjects.
                result.count = mOriginalValues.size();
                result.values = mOriginalValues;
            }
            return result;
        }

        /**
         * Stores the keyword and replaces the displayed list; a keyword matching nothing leaves
         * the list empty.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mKeyword = constraint;
            if (results.count > 0) {
                mObjects.clear();
                mObjects.addAll((Collection<? extends T>) results.values);
                notifyDataSetChanged();
            } else {
                mObjects.clear();
                notifyDataSetChanged();
            }
        }
    }
}
