/*
 * Lists categories for one kitchen tab, or for an order view when the position argument equals
 * ORDER_CATEGORY, and opens a grid screen for the tapped category. The category_position argument
 * is read both to choose the adapter and to build the kitchen id passed to the next screen.
 */
package uz.sapphire.assorty.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import uz.sapphire.assorty.R;
import uz.sapphire.assorty.activity.GridActivity;
import uz.sapphire.assorty.activity.GridActivityGingerbread;
import uz.sapphire.assorty.adapter.GridAdapter;
import uz.sapphire.assorty.adapter.PagerAdapter;
import uz.sapphire.assorty.database.Databases;

public class PagerFragment extends Fragment implements AdapterView.OnItemClickListener {
	public static final String ARG_POSITION = "category_position";

	private ListView mList;
	private PagerAdapter mAdapter;
	private static PagerFragment mInstance;

	/**
	 * Sentinel position that selects the no-argument PagerAdapter instead of one built for a
	 * kitchen position.
	 */
	public static final int ORDER_CATEGORY = 9010;

	public PagerFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getArguments().getInt(ARG_POSITION) == ORDER_CATEGORY) {
			mAdapter = new PagerAdapter(getActivity());
		} else {
			mAdapter = new PagerAdapter(getActivity(), getArguments().getInt(
					ARG_POSITION));
		}
		mList = (ListView) inflater.inflate(R.layout.fragment_pager, null);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		return mList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GridAdapter.Item category = (GridAdapter.Item) mAdapter.getItem(position);
		Intent i;
		// Devices below API 11 get the separate Gingerbread grid activity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			i = new Intent(getActivity(),
					GridActivityGingerbread.class);
		} else {
			i = new Intent(getActivity(), GridActivity.class);
		}
		i.putExtra(Databases.CATEGORY_ID, category.id);
		// Kitchen ids are one-based: position 0 is sent as kitchen_id 1.
		i.putExtra(Databases.KITCHEN_ID, getArguments().getInt(ARG_POSITION) + 1);
		i.putExtra(Databases.NAME, category.name);
		startActivity(i);
	}
}
