/*
 * Inflates the fragment_4 layout and wires its tvInNew view: a click starts WXEntryActivity from
 * the host activity and then hands that activity to AnimationUtil.finishActivityAnimation.
 */
package com.jalvenex.xiaomage.bootup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvenex.xiaomage.R;
import com.jalvenex.xiaomage.utils.AnimationUtil;
import com.jalvenex.xiaomage.wxapi.WXEntryActivity;

public class Fragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_4, container, false);
		
		view.findViewById(R.id.tvInNew).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),WXEntryActivity.class));
				AnimationUtil.finishActivityAnimation(getActivity());
			}
		});
		
		
		return view;
	}

}
