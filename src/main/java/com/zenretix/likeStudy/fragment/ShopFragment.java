package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * <strong>Title : ShopFragment</strong>.<br>
 * <strong>Description : 商城Fragment</strong><br>
 * Placeholder page of the shop tab: selecting it makes MainActivity open ShopActivity, which
 * returns to the previous tab, so this page shows nothing itself.
 */
public class ShopFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

}
