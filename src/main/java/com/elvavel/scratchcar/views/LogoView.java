/*
 * Shows a car logo under a scratch layer, with a countdown bar that tracks how much of the layer
 * is scratched. loadLogo restores the saved scratch paths from PathSaver and animates the bar to
 * the restored ratio. It then installs the scratch callback, loads the brand image from assets and
 * reveals the view after 500 ms; until then, showLogo does nothing. A round ends when the
 * scratched percentage passes 25, or 50 in double mode, and the end is reported through
 * ScratchFinished. makeBlur uncovers a blurred logo, and getBitmap renders the scratched state as
 * a 256 by 256 image.
 */
package com.elvavel.scratchcar.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavel.scratchcar.R;
import com.elvavel.scratchcar.global.GameActivity;
import com.elvavel.scratchcar.logic.Row;
import com.elvavel.scratchcar.util.CustomPath;
import com.elvavel.scratchcar.util.FastBlur;
import com.elvavel.scratchcar.util.PathSaver;
import com.gamelikeapp.api.screen.Screen;

import java.io.IOException;
import java.io.InputStream;

public class LogoView extends FrameLayout implements Cloneable{
    private WScratchView ScratchLogo;
    private ImageView BlurLayer;
    private ImageView CarLogo;
    private InverseProgressBar CountDownBar;
    private FrameLayout Logo;
    private Row Brand;
    private PathSaver pathSaver;
    private boolean initialized;
    /**
     * In double mode the bar is shifted by one round: it shows the percentage minus 25, and the
     * finish comes above 50 instead of above 25.
     */
    private boolean DOUBLE_SCRATCH;
    /**
     * Percentage of scratched area that completes one round; it is also the bar's maximum.
     */
    public final static float SCRATCH_SQUARE = 25.0f;
    private ScratchFinished finishCallback;
    
    
	public LogoView(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
		this.initialize();
	}
	
	public LogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}
	
	public LogoView(Context context) {
		super(context);
		this.initialize();
	}
	
	private void initialize(){

		this.initialized = false;
		// The context must be a GameActivity; paths are kept in its shared preferences under
		// PathSaver's default "LOGO" key.
		this.pathSaver = new PathSaver(((GameActivity)this.getContext()).getSharedPrefs());
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		LinearLayout logoLayout = (LinearLayout)inflater.inflate(R.layout.logo, null);
		FrameLayout carLogoBorder = (FrameLayout)logoLayout.findViewById(R.id.carlogoBorder);
		Logo = (FrameLayout)logoLayout.findViewById(R.id.main_logo);
		ScratchLogo = (WScratchView)logoLayout.findViewById(R.id.scratch_logo);
		BlurLayer = (ImageView)logoLayout.findViewById(R.id.blurLayer);
		CarLogo = (ImageView) logoLayout.findViewById(R.id.carlogo);
		CountDownBar = (InverseProgressBar)logoLayout.findViewById(R.id.countdownbar);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		// On screens under 500 high, the border, overlay, logo and scratch view are shrunk to 80%,
		// for example 200 to 160, and the scratch view also gets the new size through its custom
		// setters.
		if (Screen.getInstance().getHEIGHT() < 500) {
			ImageView OverlayView = (ImageView)logoLayout.findViewById(R.id.overLay);
			ViewGroup.LayoutParams params = carLogoBorder.getLayoutParams();
			params.width = (int)(params.width*0.8);
			params.height = (int)(params.height*0.8);
			carLogoBorder.setLayoutParams(params);
			params = OverlayView.getLayoutParams();
			params.width = (int)(params.width*0.8);
			params.height = (int)(params.height*0.8);
			OverlayView.setLayoutParams(params);
			params = CarLogo.getLayoutParams();
			params.width = (int)(params.width*0.8);
			params.height = (int)(params.height*0.8);
			CarLogo.setLayoutParams(params);
			params = ScratchLogo.getLayoutParams();
			params.width = (int)(params.width*0.8);
			params.height = (int)(params.height*0.8);
			ScratchLogo.setCustomHeight(params.height);
			ScratchLogo.setCustomWidth(params.width);
			ScratchLogo.setLayoutParams(params);
		}
		CarLogo.setBackgroundColor(Color.TRANSPARENT);
		this.addView(logoLayout, lp);
		// One round fills the bar.
		this.CountDownBar.setMax((int) SCRATCH_SQUARE);
	}
	
	public void setFinishCallback(ScratchFinished finishCallback) {
		this.finishCallback = finishCallback;
	}
	
	/**
	 * Resets the bar and re-enables scratching, so a second round continues from the area already
	 * scratched.
	 */
	public void enableDoubleScratch(){
		this.DOUBLE_SCRATCH = true;
		this.CountDownBar.setProgress(0);
		ScratchLogo.setScratchable(true);
	}

	public boolean isDOUBLE_SCRATCH() {
		return DOUBLE_SCRATCH;
	}

	public void setDOUBLE_SCRATCH(boolean double_scratch) {
		this.DOUBLE_SCRATCH = double_scratch;
	}
	
	public void setBrand(Row brand){
		this.Brand = brand;
	}
	
	public void saveLogo(){
		if (this.ScratchLogo.getPaths() != null)
			this.pathSaver.savePaths(this.ScratchLogo.getPaths());
	}
	
	public void cleanLogo(){
		this.pathSaver.cleanPaths();
		this.ScratchLogo.resetView();
	}
	
	public void loadLogo(){
		if (this.Brand != null){
			CarLogo.setVisibility(View.GONE);
			BlurLayer.setVisibility(View.GONE);
			CountDownBar.setProgress(0);
			// Before the first load has finished, the work is posted to the scratch view's message
			// queue instead of running at once.
			if (initialized) doLoadLogo();
			else{
				ScratchLogo.post(new Runnable() {
					
					@Override
					public void run() {
						doLoadLogo();
					}
				});
			}
		}
	}
	
	private void doLoadLogo(){
		this.ScratchLogo.resetView();
	    this.ScratchLogo.setScratchAll(false);
	    this.ScratchLogo.setScratchable(true);
		this.ScratchLogo.setPaths(this.pathSaver.loadPaths());
	    // A restored ratio of 30 in double mode puts the bar at 5.
	    int progress = (int)this.ScratchLogo.getScratchedRatio();
	    if (DOUBLE_SCRATCH)
	    	progress = progress - (int)SCRATCH_SQUARE;
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    ObjectAnimator animation = ObjectAnimator.ofInt(CountDownBar, "progress", progress);
	        animation.setDuration(1000);
	        animation.start();
	    } else {
	    	CountDownBar.setProgress(progress);
	    }
	    // In single mode, a restored ratio already above 25 ends the round at once: scratching
	    // stops and onFinish fires without any new touch.
	    if (!DOUBLE_SCRATCH && this.ScratchLogo.getScratchedRatio() > SCRATCH_SQUARE) {
	    	this.ScratchLogo.setScratchable(false);
			if (finishCallback != null)
	    		finishCallback.onFinish();
		}
	    this.ScratchLogo.setOnScratchCallback(new WScratchView.OnScratchCallback() {
	        @Override
	        public void onScratch(float percentage) {
	            if (DOUBLE_SCRATCH){
	    			// A percentage of 40 shows 15 on the bar; above 50, scratching stops and the
	    			// bar keeps its last value.
	    			if (percentage > SCRATCH_SQUARE*2) {
	    				ScratchLogo.setScratchable(false);
	    				if (finishCallback != null)
	    					finishCallback.onFinish();
	    			}else {
						CountDownBar.setProgress((int) (percentage - SCRATCH_SQUARE));
					}
	            }else{
	    			if (percentage > SCRATCH_SQUARE) {
	    				ScratchLogo.setScratchable(false);
	    				if (finishCallback != null)
	    					finishCallback.onFinish();
	    			}else {
						CountDownBar.setProgress((int) (percentage));
					}
	            }
	        }

			@Override
			public void isNotScratchable() {
				// The round is reported finished and the bar is filled to its maximum of 25.
				if (finishCallback != null)
					finishCallback.onFinish();
				CountDownBar.setProgress(CountDownBar.getMax());
			}

			@Override
			public void onDetach(boolean fingerDetach) {
				
			}
	    });
	    // The image path is "images/" plus the brand's file name, for example images/brand_7.png;
	    // a read failure is only logged, and Brand must be set.
	    try (InputStream in = getContext().getAssets().open("images/" + Brand.getImage())) {
	    	Drawable d = Drawable.createFromStream(in, null);
		    CarLogo.setImageDrawable(d);
	    }catch (IOException e){
	    	e.printStackTrace();
	    }
	    // initialized becomes true only here, so showLogo stays inert until 500 ms after the first
	    // load.
	    ScratchLogo.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initialized = true;
				showLogo();
				CarLogo.setVisibility(View.VISIBLE);
			}
		}, 500);
	}
	
	public void makeBlur(){
		// Reveals the whole scratch layer and locks it, then shows the logo blurred from its asset
		// together with the blur layer.
		this.ScratchLogo.setScratchAll(true);
		this.ScratchLogo.setScratchable(false);
	    try (InputStream in = getContext().getAssets().open("images/" + Brand.getImage())) {
			Bitmap bmp = FastBlur.doBlur(BitmapFactory.decodeStream(in), 1, 5);
	    	CarLogo.setImageBitmap(bmp);
			BlurLayer.setVisibility(View.VISIBLE);
	    }catch (IOException e){
	    	e.printStackTrace();
	    }
	}
	
	public void hideLogo(){
		// The frame is hidden first and the scratch view on the next message; showLogo makes the
		// scratch view visible first and the frame after.
		Logo.setVisibility(View.GONE);
		Logo.post(new Runnable() {
			
			@Override
			public void run() {
				ScratchLogo.setVisibility(View.GONE);
			}
		});
	}
	
	public void showLogo(){
		if (initialized){
			ScratchLogo.setVisibility(View.VISIBLE);
			ScratchLogo.post(new Runnable() {
				
				@Override
				public void run() {
					Logo.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	/**
	 * The scratch view must already have a non-zero size, because both full-size bitmaps are built
	 * from its width and height.
	 */
	public Bitmap getBitmap(){
		System.gc();
		Bitmap shareLogo = null;
		  try { 
		   shareLogo = Bitmap.createBitmap(ScratchLogo.getWidth(), ScratchLogo.getHeight(), Bitmap.Config.ARGB_8888);
		   Bitmap bmOverlay = Bitmap.createBitmap(ScratchLogo.getWidth(), ScratchLogo.getHeight(), Bitmap.Config.ARGB_8888);
		   InputStream in = getContext().getAssets().open("images/" + Brand.getImage());
		   Bitmap bmp = BitmapFactory.decodeStream(in);
		   in.close();
		   Canvas canvas = new Canvas(bmOverlay);
		   

	       // The overlay starts fully covered, and each saved path is then cleared out of it with
	       // a round stroke of the reveal size, so the logo drawn underneath shows only where the
	       // user scratched.
	       canvas.drawColor(getContext().getResources().getColor(R.color.overlayColor));

	       Paint mOverlayPaint = new Paint();
	       mOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	       mOverlayPaint.setStyle(Paint.Style.STROKE);
	       mOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
	       mOverlayPaint.setStrokeJoin(Paint.Join.ROUND);
	        
	        for (CustomPath path:ScratchLogo.getPaths()){
	            mOverlayPaint.setAntiAlias(ScratchLogo.isAntiAlias());
	            mOverlayPaint.setStrokeWidth(ScratchLogo.getRevealSize());	
	            if (path != null) canvas.drawPath(path, mOverlayPaint);
	        }
	        
	        Canvas resultCanvas = new Canvas(shareLogo);
	        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	       // The logo is scaled to the scratch view's size so it lines up with the path
	       // coordinates in the overlay.
	       resultCanvas.drawBitmap(Bitmap.createScaledBitmap(bmp, ScratchLogo.getWidth(), ScratchLogo.getHeight(), false), 0, 0, paint);
	       resultCanvas.drawBitmap(bmOverlay, 0,0, paint);
	       
		  } catch (IOException e) {
		   e.printStackTrace();
		  }
		  // This scaling also runs after an asset read failure, so the result is then a blank 256
		  // by 256 bitmap.
		  shareLogo = Bitmap.createScaledBitmap(shareLogo, 256, 256, false);
		  return shareLogo;
	}
	
	public static interface ScratchFinished{
		public void onFinish();
	}
	
	@Override
	protected LogoView clone() throws CloneNotSupportedException {
		return (LogoView) super.clone();
	}
}
