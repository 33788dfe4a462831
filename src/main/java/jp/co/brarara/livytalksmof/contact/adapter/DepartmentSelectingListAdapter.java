/*
 * Adapts a mixed list of EmployeeNode entries, each either a group or a single contact, to the row
 * layout the department picker also uses. On every bind a row swaps the layout's group avatar for
 * its circular avatar and gets fixed padding. Group nodes show the name, the group icon and an
 * expand arrow when ContactUtils reports child groups, with the Group as the arrow's tag for the
 * listener from setOnArrowButtonClick. Contact nodes show the full name and avatar with the arrow
 * hidden.
 */
package jp.co.brarara.livytalksmof.contact.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Contact;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.EmployeeNode;
import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.util.ContactUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class DepartmentSelectingListAdapter extends BaseAdapter {
	/**
	 * This list must be non-null whenever getCount runs; setData replaces it without notifying the
	 * list view.
	 */
	private List<EmployeeNode> mDepartmentList;
	private Context mContext;
	private View.OnClickListener mArrowButtonListener; //下展開ボタン

	/**
	 * デフォルトコンストラクタ。
	 * @param context アクティビティ
	 * @param departmentList 組織のデータ
	 */
	public DepartmentSelectingListAdapter(Context context, List<EmployeeNode> departmentList) {
		this.mContext = context;
		this.setData(departmentList);
	}

	public void setData(List<EmployeeNode> departmentList) {
		this.mDepartmentList = departmentList;
	}
	
	public List<EmployeeNode> getData() {
		return this.mDepartmentList;
	}
	
	public void setOnArrowButtonClick(View.OnClickListener listener) {
		this.mArrowButtonListener = listener;
	}

	@Override
	public int getCount() {
		return mDepartmentList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mDepartmentList.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	/**
	 * ListViewの選択肢に対して動的にレイアウトを変更する
	 * @param pos: 選択肢の位置
	 * @param rowView: 選択肢のレイアウト
	 * @param parent: 親ビュー
	 * 
	 * @return View: 特定の選択肢の新しいレイアウト 
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int pos, View rowView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (rowView == null) {
			viewHolder = new ViewHolder();
			// The cast requires the constructor's context to be an Activity; otherwise it throws
			// ClassCastException.
			rowView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.department_selecting_listview_row, null);
				// The holder keeps the layout's circular avatar rather than sivGroupAvatar, even
				// though the layout is shared with DepartmentSelectingAdapter.
				viewHolder.sivAvatar = (AvatarImageView) rowView
						.findViewById(R.id.ivCircularAvatar);
			viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvGroupName);
			viewHolder.ivArrow = (ImageView) rowView.findViewById(R.id.ivArrow);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}
		// This padding is applied on every bind, whether the row is new or recycled; setPadding
		// takes pixels, so 15 means 15 px at any screen density.
		int padding=15;
		rowView.setPadding(padding, padding, padding, padding);
		// The shared layout holds both avatar views, so on every bind the circular one is shown
		// and the group one is hidden.
		viewHolder.sivAvatar.setVisibility(View.VISIBLE);
		rowView.findViewById(R.id.sivGroupAvatar).setVisibility(View.GONE);
		
		EmployeeNode employeeNode = (EmployeeNode) getItem(pos);
		if (employeeNode != null) {
			Group department = new Group();
			Contact contact = new Contact();
			//check isgroup
			if(employeeNode.isGroup()){
				// For group nodes, getBaseInfo() must hold a Group or this cast throws.
				department = (Group) employeeNode.getBaseInfo();
				viewHolder.tvName.setText(department.getName());
				// The arrow is hidden by default and shown again below only for groups that have
				// children.
				ViewUtils.makeViewGone(viewHolder.ivArrow);
				//icon
				int imageRes = TextUtils.isEmpty(department.getParentId())
						? R.drawable.sp_icn_group : R.drawable.sp_icn_group;
				viewHolder.sivAvatar.setImageResource(imageRes);
				int size = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size);
				viewHolder.sivAvatar.loadImage(department.getIconUrl(), size, size);
				//下展開ボタン表示
	            if(ContactUtils.hasChildGroup(department.getId())){
	                ViewUtils.makeViewVisibility(viewHolder.ivArrow);
	                viewHolder.ivArrow.setOnClickListener(mArrowButtonListener);
	                viewHolder.ivArrow.setTag(department);
	            }else{
					ViewUtils.makeViewGone(viewHolder.ivArrow);
					viewHolder.ivArrow.setOnClickListener(null);
					viewHolder.ivArrow.setTag(null);
				}
	        }
			else{
				contact = employeeNode.getContact();
				viewHolder.tvName.setText(contact.getFullName());
				ViewUtils.makeViewGone(viewHolder.ivArrow);
				   //icon
	            if(TextUtils.isEmpty(contact.getAvatarUrl())){
	            	viewHolder.sivAvatar
	                        .setImageResource(R.drawable.ic_avatar_male_01);
	            }else{
	            	int size = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size);
					viewHolder.sivAvatar.setImageResource(android.R.color.transparent);
	            	viewHolder.sivAvatar.loadImage(contact.getAvatarUrl(), size, size);
	            }
	        }
		}
		return rowView;
	}

	/**
	 * Holds the three views that are looked up once per inflated row.
	 */
	private static class ViewHolder {
		AvatarImageView sivAvatar;
		ImageView ivArrow;
		TextView tvName;
	}
}
