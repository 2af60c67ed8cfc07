/*
 * Builds a dialog panel inside the activity. It is a FrameLayout that inflates R.layout.dialog and
 * reports an app-view hit to the activity's tracker. It offers a title, an optional icon and a
 * LinearLayout content area that subclasses fill through addToContent. Both constructors cast the
 * context to GameActivity, so the dialog can only be hosted by one. The close button's listener
 * clears the tracker screen name and forwards to DialogCallback.onClose. close() simply clicks
 * that button, so closing from code and from the user take the same path.
 */
package com.elvavel.scratchcar.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavel.scratchcar.R;
import com.elvavel.scratchcar.global.GameActivity;
import com.google.android.gms.analytics.HitBuilders;

public class GameDialog extends FrameLayout {
	public interface DialogCallback{
		public void onRefreshMain();
		public void onClose();
	}
	
	public GameActivity DialogActivity;
	private TextView Title;
	private LinearLayout Content;
	private DialogCallback Callback;
	private FrameLayout Dialog;

	public GameDialog(Context context, String titleText, int titleIcon) {
		super(context);
		// The cast throws ClassCastException if the context is not a GameActivity.
		DialogActivity = (GameActivity)context;
		initialize(titleText);
		setIcon(titleIcon);
	}
	public GameDialog(Context context, String titleText) {
		super(context);
		DialogActivity = (GameActivity)context;
		initialize(titleText);
	}

	public void hideIcon(){
		ImageView Icon = (ImageView)Dialog.findViewById(R.id.icon);
		if (Icon != null)
			Icon.setVisibility(GONE);
	}
	
	public void showIcon(){
		ImageView Icon = (ImageView)Dialog.findViewById(R.id.icon);
		if (Icon != null)
			Icon.setVisibility(VISIBLE);
	}
	
	public void setCallback(DialogCallback Callback){
		this.Callback = Callback;
	}
	
	/**
	 * The callback fires here only if setCallback was called before; otherwise clicking just
	 * clears the tracker screen name.
	 */
	public void close(){
		ImageButton Close = (ImageButton)Dialog.findViewById(R.id.close);
		Close.performClick();
	}
	
	public void refreshMain(){
		if (Callback != null)
			Callback.onRefreshMain();
	}
	
	/**
	 * Must run before any other method, because every helper looks up views inside Dialog, which
	 * is assigned here.
	 */
	private void initialize(String titleText) {
		// Registrando a tela no analytics
		DialogActivity.getTracker().setScreenName(this.getClass().getCanonicalName());
		DialogActivity.getTracker().send(new HitBuilders.AppViewBuilder().build());
		
		// Caixa do dialog
		Dialog = (FrameLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog, null);
		addView(Dialog);
		
		// Botão de fechar
		ImageButton Close = (ImageButton)Dialog.findViewById(R.id.close);
		Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                DialogActivity.getTracker().setScreenName(null);
				if (Callback != null)
					Callback.onClose();
			}
		});
		
		// Título
		Content = (LinearLayout)Dialog.findViewById(R.id.content);
		Title = (TextView)Dialog.findViewById(R.id.dl_title);
		// A null title hides the title view instead of showing empty text.
		if (titleText != null)
			Title.setText(titleText);
		else
			Title.setVisibility(GONE);
	}
	
	/**
	 * An icon id of 0 hides the icon instead of loading a resource.
	 */
	public void setIcon(int icon){
		ImageView Icon = (ImageView)Dialog.findViewById(R.id.icon);
		if (icon != 0)
			Icon.setImageResource(icon);
		else
			Icon.setVisibility(GONE);
	}
	
	public void addToContent(View v){
		Content.addView(v);
	}
	
	public void addToContent(View v, ViewGroup.LayoutParams p){
		Content.addView(v,p);
	}
	
	public void clear(){
		Content.removeAllViews();
	}
	
	public void setTitle(String title){
		Title.setText(title);
	}
	
}
