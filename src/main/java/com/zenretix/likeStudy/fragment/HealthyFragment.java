/*
 * Shows a titled screen with a back button and a WebView that opens a fixed forum page inside the
 * app. The back handler returns to the fragment that AppContext.fragmentback chooses for this one.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;

public class HealthyFragment extends BaseFragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout must hold tx_title, img_back, rel_back and a WebView with the id
		// web.
		view = inflater.inflate(R.layout.order_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.grow_healthy));
		ImageView img_back = (ImageView) view.findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.toFragment(AppContext.getInstance()
						.fragmentback(HealthyFragment.this), true, true);
				
			}
		});
		
		
		WebView web = (WebView) view.findViewById(R.id.web);
		web.loadUrl("http://forum.example/forum.php");
		// With a plain WebViewClient set, pages opened from links in the page load inside this
		// WebView rather than in an outside browser.
		web.setWebViewClient(new WebViewClient());
		return view;
	}
}
