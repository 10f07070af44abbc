package com.galnovex.financial.taskmanager.adapter;

import android.content.Context;

import java.util.List;

/**
 * 列表/下拉框的简单文字适配器（行布局与文字控件由调用方给出）
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

	public ArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
	}

	public ArrayAdapter(Context context, int resource, int textViewResourceId,
			List<T> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public ArrayAdapter(Context context, int resource, int textViewResourceId,
			T[] objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
