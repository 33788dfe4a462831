/*
 * Adapts a list of Group departments to department_selecting_listview_row rows, each showing the
 * department name, an icon and an arrow button. The arrow appears only when ContactUtils reports
 * child groups. It carries the Group as its tag, so the single listener set by
 * setOnArrowButtonClick can tell which department was tapped. Rows are recycled through a
 * ViewHolder stored as the row's tag.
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

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;
import jp.co.brarara.livytalksmof.R;
import jp.co.brarara.livytalksmof.component.AvatarImageView;
import jp.co.brarara.livytalksmof.util.ContactUtils;
import jp.co.brarara.livytalksmof.util.ViewUtils;

public class DepartmentSelectingAdapter extends BaseAdapter {
	/**
	 * This list must be non-null whenever getCount runs; setData swaps the reference without
	 * calling notifyDataSetChanged.
	 */
	private List<Group> mDepartmentList;
	private Context mContext;
	private View.OnClickListener mArrowButtonListener; //下展開ボタン

	/**
	 * デフォルトコンストラクタ。
	 * @param context アクティビティ
	 * @param departmentList 組織のデータ
	 */
	public DepartmentSelectingAdapter(Context context, List<Group> departmentList) {
		this.mContext = context;
		this.setData(departmentList);
	}

	public void setData(List<Group> departmentList) {
		this.mDepartmentList = departmentList;
	}
	
	public List<Group> getData() {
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
		// New rows are inflated through the Activity's inflater, so the context passed in must be
		// an Activity or the cast throws ClassCastException.
		if (rowView == null) {
			viewHolder = new ViewHolder();
			rowView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.department_selecting_listview_row, null);
			viewHolder.sivAvatar = (AvatarImageView) rowView
					.findViewById(R.id.sivGroupAvatar);
			viewHolder.tvName = (TextView) rowView.findViewById(R.id.tvGroupName);
			viewHolder.ivArrow = (ImageView) rowView.findViewById(R.id.ivArrow);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Group department = (Group) getItem(pos);
		if (department != null) {
			viewHolder.tvName.setText(department.getName());
            // The tag and listener are set together, so the arrow listener receives this Group
            // through getTag().
            if(ContactUtils.hasChildGroup(department.getId())){
                ViewUtils.makeViewVisibility(viewHolder.ivArrow);
                viewHolder.ivArrow.setOnClickListener(mArrowButtonListener);
                viewHolder.ivArrow.setTag(department);
            }else{
				// The listener and tag are cleared as well, so a recycled row cannot forward a
				// stale department.
				ViewUtils.makeViewGone(viewHolder.ivArrow);
				viewHolder.ivArrow.setOnClickListener(null);
				viewHolder.ivArrow.setTag(null);
			}
			// An empty parentId marks a top-level department, which gets sp_icn_bumon, while
			// nested groups get sp_icn_group. This drawable is set before loadImage is called with
			// the icon URL at avatar_size in both dimensions.
			int imageRes = TextUtils.isEmpty(department.getParentId())
					? R.drawable.sp_icn_bumon : R.drawable.sp_icn_group;
			viewHolder.sivAvatar.setImageResource(imageRes);
			int size = mContext.getResources().getDimensionPixelSize(R.dimen.avatar_size);
			viewHolder.sivAvatar.loadImage(department.getIconUrl(), size, size);
		}
		return rowView;
	}

	/**
	 * Caches the three child views, which are looked up once per inflated row.
	 */
	private static class ViewHolder {
		AvatarImageView sivAvatar;
		ImageView ivArrow;
		TextView tvName;
	}
}
