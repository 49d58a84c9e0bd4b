// Stand-in for the Play in-app review API (not the real library): the token handed from requestReviewFlow to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
