/*
 * Asks Google Play for review info and, when that request succeeds, launches the in-app review
 * flow, then reports back to the page through the caller's callback. Each call creates a fresh
 * ReviewManager.
 */
package com.telsaro.plugins;

import android.util.Log;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;
import com.telsaro.base.plugins.JsCallContext;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class ReviewPlugin extends AndroidWebViewPlugin {

	private static final String TAG = "ReviewPlugin";

	public ReviewPlugin(WebView webView, BaseAppActivity activity) {
		super(webView, activity);
	}

	public void requestReview(JsCallContext context) {
		Log.d(TAG, "requestReview - start");
		ReviewManager manager = ReviewManagerFactory.create(activity);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		// The callback fires once either way: CODE_FAILED if the info request fails, otherwise
		// CODE_SUCCEED once the launched flow completes, whatever that flow's own outcome.
		request.addOnCompleteListener(task -> {
			Log.d(TAG, "requestReview - finish");
			if (task.isSuccessful()) {
				ReviewInfo reviewInfo = task.getResult();
				Log.d(TAG, "launchReviewFlow - start");
				Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
				flow.addOnCompleteListener(flowTask -> {
					Log.d(TAG, "launchReviewFlow - finish");
					callJSCallback(context, CODE_SUCCEED);
				});
			} else {
				callJSCallback(context, CODE_FAILED);
			}
		});
	}
}
