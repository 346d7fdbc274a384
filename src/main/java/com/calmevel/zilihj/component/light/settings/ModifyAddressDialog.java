/*
 * Shows a full-screen dialog with two linked wheels: a province wheel and a city wheel that lists
 * the cities of the chosen province. At construction it reads the provinces string array and the
 * cities typed array as parallel arrays, where entry i of cities names the string-array resource
 * of province i. It fills a name list and a province-to-cities map from them. Both wheel adapters
 * read the shared list fields each time they are called, so changing those fields changes what the
 * wheels show. Confirm reports the selected pair to the listener set through setAddressListener.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.Utils;
import com.lvfq.pickerview.adapter.WheelAdapter;
import com.lvfq.pickerview.lib.WheelView;
import com.lvfq.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyAddressDialog extends Dialog implements View.OnClickListener{
	private WheelView province;
	private WheelView city;

	private WheelAdapter<String> provinceAdapter;
	private WheelAdapter<String> cityAdapter;

	/**
	 * Province names in resource order; the province wheel's positions index straight into this
	 * list.
	 */
	private List<String> provinceString = new ArrayList<>();
	/**
	 * Cities of the province now selected; it starts as a mutable copy and is later replaced by
	 * lists taken from allCities.
	 */
	private List<String> cityString = new ArrayList<>();
	private Map<String, List<String>> allCities = new HashMap<>();

	private OnAddressSelectedListener listener;

	public ModifyAddressDialog(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}

	public ModifyAddressDialog(Context context) {
		this(context, R.style.DialogFullScreen);
	}

	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.layout_modify_address, null, false);
		root.findViewById(R.id.cancel).setOnClickListener(this);
		root.findViewById(R.id.confirm).setOnClickListener(this);
		root.findViewById(R.id.container).setOnClickListener(this);

		String[] allProvinces = getContext().getResources().getStringArray(R.array.provinces);
		TypedArray allCitiesArrays = getContext().getResources().obtainTypedArray(R.array.cities);

		int provinceCount = allProvinces.length;
		for (int i = 0; i < provinceCount; i++) {
			// The cities array must have at least as many entries as provinces, in the same order,
			// or province i gets another province's cities.
			int citiesId = allCitiesArrays.getResourceId(i, 0);
			List<String> provinceCities = Arrays.asList(getContext().getResources().getStringArray(citiesId));
			String currentProvince = allProvinces[i];
			provinceString.add(currentProvince);
			allCities.put(currentProvince, provinceCities);
		}
		// Releases the TypedArray once every resource id has been read.
		allCitiesArrays.recycle();

		cityString.clear();
		// Starts the city wheel on the first province's cities; get(0) throws if the provinces
		// array is empty.
		cityString.addAll(allCities.get(provinceString.get(0)));

		province = (WheelView) root.findViewById(R.id.province);
		province.setTextSize(20);
		city = (WheelView) root.findViewById(R.id.city);
		city.setTextSize(20);

		provinceAdapter = new WheelAdapter<String>() {
			@Override
			public int getItemsCount() {
				return provinceString.size();
			}

			@Override
			public String getItem(int index) {
				return provinceString.get(index);
			}

			@Override
			public int indexOf(String o) {
				return provinceString.indexOf(o);
			}
		};

		province.setAdapter(provinceAdapter);
		province.setCyclic(false);
		province.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int currentPosition) {
				// Reassigning the field is enough because cityAdapter reads cityString on every
				// call; the city wheel is then reset to its first entry and redrawn.
				cityString = allCities.get(provinceString.get(currentPosition));
				city.setCurrentItem(0);
				//修改城市的adapter数据及刷新
				city.invalidate();
			}
		});
		province.setCurrentItem(0);

		cityAdapter = new WheelAdapter<String>() {
			@Override
			public int getItemsCount() {
				return cityString.size();
			}

			@Override
			public String getItem(int index) {
				return cityString.get(index);
			}

			@Override
			public int indexOf(String o) {
				return cityString.indexOf(o);
			}
		};

		city.setAdapter(cityAdapter);
		city.setCyclic(false);
		city.setCurrentItem(0);

		setContentView(root);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is MATCH_PARENT, so the dialog spans the full width and is as tall as the screen
		// minus the status bar.
		getWindow().setLayout(-1, Utils.getScreenHeight() - Utils.getStatusBarHeight());
		getWindow().setWindowAnimations(R.style.DialogFullScreen);
	}

	/**
	 * The dialog shown here gets no listener, so confirm only closes it.
	 */
	public static void startActivity(Activity context) {
		new ModifyAddressDialog(context).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
			// A tap on the outer container closes the dialog the same way cancel does.
			case R.id.container:
				dismiss();
				break;
			case R.id.confirm:
				dismiss();
				if (listener != null) {
					// Each wheel's current position indexes its own list; the city index is read
					// against the list of the province now selected.
					String currentProvince = provinceString.get(province.getCurrentItem());
					String currentCity = cityString.get(city.getCurrentItem());
					listener.onAddressSelected(currentProvince, currentCity);
				}
				break;
			default:
				break;
		}
	}

	public void setAddressListener(OnAddressSelectedListener listener) {
		this.listener = listener;
	}
}
