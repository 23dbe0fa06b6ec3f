package com.zaltavan.stoneagewarp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One image of the score display: the SCORE label or one of its four digits.
 */
public class ScoreView extends ImageView {
	
	public ScoreView (Context context) {
		super(context) ;
	}
	
	public ScoreView (Context context , AttributeSet attrs) {
		super( context , attrs) ;
	}
}
