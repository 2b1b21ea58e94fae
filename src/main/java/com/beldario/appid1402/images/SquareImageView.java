/*
 * ImageView that forces its height to equal its measured width, so grid thumbnails are always
 * square.
 */
package com.beldario.appid1402.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
