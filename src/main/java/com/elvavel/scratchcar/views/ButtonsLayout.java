/*
 * Builds a vertical stack of letter buttons from a string: one centred horizontal row for each
 * "_"-separated part, with button size fitted to the longest row. The constructor picks a base
 * height and margin from the screen height. setButtonStyle must supply the layout resource that
 * each button is inflated from before recreateLayout builds the rows. Spaces become invisible,
 * disabled placeholders, and the other letters take consecutive ids starting at firstId.
 */
package com.elvavel.scratchcar.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gamelikeapp.api.util.S;
import com.gamelikeapp.api.util.Utils;
import com.gamelikeapp.api.view.UiButton;

public class ButtonsLayout extends LinearLayout{
    private String buttons;
    private S S;
    private float ButH;
    private int ButM;
    private int style;
    private int firstId;
    private final int[] CustomButHeight = {33,30};
    private final int[] CustomButMargin = {3,2};
    private boolean hideText;
    
    
	public ButtonsLayout(Context context,String buttons,int firstId,boolean hideText) {
		super(context);
        S = new S(context);
        this.setOrientation(LinearLayout.VERTICAL);
        // Screens below 500 in height take the second, smaller entries of both tables.
        if (S.getScreenHeight() < 500) {
            ButH = S.dScale(CustomButHeight[1]);
            ButM = CustomButMargin[1];
        }else{
            ButH = S.dScale(CustomButHeight[0]);
            ButM = CustomButMargin[0];
        }
        // ButH is treated as dip and turned into pixels, so it can cap button width in the same
        // unit as lineWidth.
        ButH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ButH, getResources().getDisplayMetrics());

		this.buttons = buttons;
		this.firstId = firstId;
		this.hideText = hideText;
	}
	
	public void setButtonStyle(int style){
		this.style=style;
	}
	
	public LinearLayout recreateLayout(int lineWidth){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String[] parts = buttons.split("_");
        float btWidth;
        int btMargin;
        // At least one part must be non-empty, since a longest row of zero makes the integer
        // division below throw.
        int i,maxCharInLine = parts[0].length();
        for (i = 1; i < parts.length; i++){
            if (parts[i].length() > maxCharInLine) maxCharInLine = parts[i].length();
        }

            // Both operands are int, so the quotient is truncated before widening: 300 over 7
            // gives 42, a button of 37.8 and a margin of (int)2.1, which is 2.
            float bukvaWidth = lineWidth / maxCharInLine;
            btWidth = bukvaWidth * 0.9f;
            btMargin = (int)((bukvaWidth - btWidth) / 2);
            // Short rows would give oversized buttons, so width is capped at the button height,
            // making them square, and the margin comes from the table instead.
            if (btWidth > ButH) {
                btWidth = ButH;
                btMargin = S.dScale(ButM);
            }
                
        LinearLayout.LayoutParams blp = new LayoutParams((int)btWidth, (int)ButH);
        // Rows other than the last get a bottom gap of twice the side margin; the last row uses
        // blp2, which has none.
        blp.setMargins(btMargin, 0, btMargin, btMargin * 2);
        
        LayoutParams blp2 = new LinearLayout.LayoutParams((int)btWidth, (int)ButH);
        blp2.setMargins(btMargin, 0, btMargin, 0);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        
		int z = firstId;
        for (i = 0; i < parts.length; i++){
            ViewGroup layout = new LinearLayout(getContext());
                    
            for (int j = 0; j < parts[i].length(); j++){
                char Bukva = parts[i].charAt(j);
                UiButton but = (UiButton) inflater.inflate(style, null);
                // With hideText set, only the space placeholders receive text, and that text is
                // empty.
                if (!hideText) but.setText(String.valueOf(Bukva));
                if (Bukva != ' '){
                	// Ids run consecutively from firstId over non-space letters only. A firstId of 0 or
                	// less leaves ids unset.
                	if (z > 0){
	                    but.setId(z);
	                    z++;
                	}
                }else{
                    Utils.setAlpha(but, 0f);
                    but.setEnabled(false);
                    but.setText("");
                }
                if (i == parts.length - 1){
                    layout.addView(but, blp2);
                }else{
                    layout.addView(but, blp);
                }
            }
            this.addView(layout, lp);
        }

        return this;
    }
}
