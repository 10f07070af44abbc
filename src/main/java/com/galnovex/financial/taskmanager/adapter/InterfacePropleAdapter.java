/*
 * Lists contact people, each with a coloured badge holding the end of the name, the full name and
 * a department line, and lets the user phone them. Rows come from an internal list that append
 * extends and clear empties, each followed by a redraw. The phone icon opens the dialer with the
 * number filled in. Tapping the row instead asks for confirmation and then places the call
 * directly, first requesting the call-phone permission through the hosting Activity when it is not
 * granted.
 */
package com.galnovex.financial.taskmanager.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;
import com.galnovex.financial.taskmanager.bean.InterfacePeopleVO;

import java.util.ArrayList;
import java.util.List;

public class InterfacePropleAdapter extends BaseAdapter {
	/**
	 * Request code sent with the permission request, so the activity's permission result can be
	 * matched to this call.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 0x1;
	private List<InterfacePeopleVO> data;
	private Context context;

	class ViewHolder {
		TextView colorShow;
		TextView name;
		TextView adpt;
		ImageView phone;
	}

	private LayoutInflater mInflater;

	/**
	 * A null list becomes a new empty ArrayList, so getCount and append always have a list to use;
	 * a non-null list is stored by reference, so clear and append also change the caller's list.
	 */
	public InterfacePropleAdapter(Context context, List<InterfacePeopleVO> data) {
		if (data == null)
			this.data = new ArrayList<InterfacePeopleVO>();
		else
			this.data = data;
		this.context = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void clear() {
		if (data != null) {
			data.clear();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// Treats a null list as empty, so the ListView shows no rows.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// 生成ListView Item的布局界面
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_interface_people,
					null);
		} else {
			// Only this branch reads the tag; the lookups below run on every call and refill the
			// holder before it is stored back in the tag.
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置控件集到convertView
		holder.colorShow = (TextView) convertView.findViewById(R.id.point_quan);
		holder.name = (TextView) convertView
				.findViewById(R.id.people_name);
		holder.adpt = (TextView) convertView
				.findViewById(R.id.people_adpt);
		holder.phone = (ImageView) convertView
				.findViewById(R.id.phone);
		convertView.setTag(holder);
		
		// An empty list returns the bare row before any data is read, which keeps
		// data.get(position) from running on an empty list.
		if (data == null || data.size() <= 0) {
			return convertView;
		}
		final InterfacePeopleVO info = data.get(position);
		// Badge colour cycles through five drawables by position; for example position 7 gives 7 %
		// 5 = 2 and so shape_00, and positions 0, 5 and 10 all get shape_red.
		if (position % 5 == 0) {
			holder.colorShow.setBackground(context.getResources()
					.getDrawable(R.drawable.shape_red));

		} else if (position % 5 == 1) {
			holder.colorShow.setBackground(context.getResources()
					.getDrawable(R.drawable.shape_blue_normal));

		} else if (position % 5 == 2) {
			holder.colorShow.setBackground(context.getResources()
					.getDrawable(R.drawable.shape_00));

		} else if (position % 5 == 3) {
			holder.colorShow.setBackground(context.getResources()
					.getDrawable(R.drawable.shape_1l));

		} else if (position % 5 == 4) {
			holder.colorShow.setBackground(context.getResources()
					.getDrawable(R.drawable.shape_black_0f));

		}
		String textend;
		// Names longer than two characters show only their last two in the badge, so "ABCD" gives
		// "CD"; names of two characters or fewer are shown whole.
		if (data.get(position) != null
				&& data.get(position).getName().length() > 2) {
			textend = data.get(position).getName()
					.substring(data.get(position).getName().length() - 2);
		} else
			textend = data.get(position).getName();
		holder.colorShow.setText(textend);
		holder.name.setText(data.get(position).getName());
		holder.adpt.setText(data.get(position).getAdpt());
		// ACTION_DIAL only opens the dialer with the number filled in and needs no permission,
		// unlike the row click below.
		holder.phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setData(Uri.parse("tel:" + data.get(position).getTel()));
				intent.setAction(Intent.ACTION_DIAL);
				context.startActivity(intent);
			}
		});
		
		// Row click asks first, then uses ACTION_CALL, which places the call directly and needs
		// the call-phone permission; without it the permission is requested instead.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("确认拨打");
				builder.setMessage(data.get(position).getName()+"\n"+data.get(position).getTel());
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Casting to Activity needs the context given to the constructor to be an
						// Activity; the number and name are read from the list when the button is
						// pressed.
						if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							// 尚未授权：先请求拨打电话权限，授权后再点拨打
							((Activity) context).requestPermissions(new String[] { Manifest.permission.CALL_PHONE },
									MY_PERMISSIONS_REQUEST_CALL_PHONE);
							return;
						}
						Intent intent = new Intent().setData(Uri.parse("tel:" + data.get(position).getTel()));
						intent.setAction(Intent.ACTION_CALL);
						context.startActivity(intent);
					}
				});
				builder.create().show();
			}
		});
		return convertView;
	}

	/**
	 * Adds the new people after the current ones; a null argument adds nothing and skips the
	 * redraw.
	 */
	public void append(List<InterfacePeopleVO> data) {
		if (data != null) {
			this.data.addAll(data);
			this.notifyDataSetChanged();
		}
	}

}
