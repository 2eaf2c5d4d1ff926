/*
 * Shows a family member's daily activity (steps, distance, calories and a time label) from a JSON
 * object whose code field is 0. onCreate parses the JSON text passed through newInstance,
 * onCreateView binds the four TextViews and fills them once, and changeData later swaps the data
 * and redraws, putting "--" in every field when the data is null or code is not 0.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import yx.nianjia.com.cn.R;

public class FragmentShuifen extends Fragment {
	private Context context;
	private JSONObject dataObject;
	private TextView tvSteps;
	private TextView tvDistance;
	private TextView tvKcal;
	private TextView tvTime;

	public static FragmentShuifen newInstance(String dataString) {
		FragmentShuifen fragment = new FragmentShuifen();
		Bundle args = new Bundle();
		args.putString("arguments", dataString);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Missing arguments throw NullPointerException and bad text throws JSONException;
			// either way dataObject stays null and onCreateView leaves the layout's own text.
			dataObject = new JSONObject(getArguments().getString("arguments"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		View v = inflater.inflate(R.layout.my_family_sports, null);

		tvTime = (TextView) v.findViewById(R.id.family_sports_tv_time);
		tvSteps = (TextView) v.findViewById(R.id.family_sports_tv_steps);
		tvDistance = (TextView) v
				.findViewById(R.id.family_sports_tv_distance);
		tvKcal = (TextView) v.findViewById(R.id.family_sports_tv_kcal);
		context.getResources();
		// A missing code field reads as -1, so such data is not shown.
		if (dataObject != null && dataObject.optInt("code", -1) == 0) {
			int steps = dataObject.optInt("bushu", 0);
			dataObject.optInt("target", 0);
			double distance = dataObject.optDouble("distance", 0);
			double kcal = dataObject.optDouble("kcal", 0);

			tvSteps.setText("" + steps);
			// One decimal place in the default locale, e.g. 3.456 shows as "3.5".
			tvDistance.setText(String.format("%1.1f", distance));
			tvKcal.setText(String.format("%1.1f", kcal));
			tvTime.setText(dataObject.optString("time"));

		}

		return v;
	}

	/**
	 * 更新数据源
	 * 
	 * @param newObject
	 */
	public void changeData(JSONObject newObject) {
		// Uses context and the TextViews set in onCreateView, so it must be called after the view
		// exists.
		dataObject = newObject;
		context.getResources();
		if (dataObject != null && dataObject.optInt("code", -1) == 0) {
			int steps = dataObject.optInt("bushu", 0);
			dataObject.optInt("target", 0);
			double distance = dataObject.optDouble("distance", 0);
			double kcal = dataObject.optDouble("kcal", 0);

			tvSteps.setText("" + steps);
			tvDistance.setText(String.format("%1.1f", distance));
			tvKcal.setText(String.format("%1.1f", kcal));
			tvTime.setText(dataObject.optString("time"));
		} else {
			tvSteps.setText("--");
			tvDistance.setText("--");
			tvKcal.setText("--");
			tvTime.setText("--");
		}
	}
}
