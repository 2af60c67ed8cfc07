/* Stand-in for the publisher's library com.gamelikeapp.api: an image view tinted while pressed. */
package com.gamelikeapp.api.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
	private static final int PRESSED_TINT = 0x66000000;

	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed())
			setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
		else
			clearColorFilter();
	}
}
