package jp.co.brarara.livytalksmof.contact.adapter;

import android.content.Context;

import java.util.List;

import jp.co.brarara.livytalkforoffice.contactcontroller.item.Group;

/**
 * Tenant list of the tenant selection screen. A tenant is a top-level group, so the rows are those
 * of {@link DepartmentSelectingAdapter}; the list is held by reference, so refilling it and
 * calling notifyDataSetChanged shows the new tenants.
 */
public class TenantSelectingAdapter extends DepartmentSelectingAdapter {

	/**
	 * @param context activity that inflates the rows
	 * @param tenantList the tenants to show
	 */
	public TenantSelectingAdapter(Context context, List<Group> tenantList) {
		super(context, tenantList);
	}
}
