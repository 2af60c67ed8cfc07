/* Stand-in for the publisher's library com.gamelikeapp.api: the game's text view. */
package com.gamelikeapp.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class UiTextView extends TextView {
	public UiTextView(Context context) {
		super(context);
	}

	public UiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
