/* Stand-in for the publisher's library com.gamelikeapp.api: the game's button view. */
package com.gamelikeapp.api.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class UiButton extends Button {
	public UiButton(Context context) {
		super(context);
	}

	public UiButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
