/*
 * Holds a projectile's public game state on an image view; other code reads and changes the
 * fields, and initValue resets them and sets the picture.
 */
package com.zaltavan.stoneagewarp;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BulletView extends ImageView {
	
	public int    m_nLifeNum ;             //生命
	public int    m_nDirect ;              //上、下、左、右
	public int    m_nKind ;                //炮弹种类
	public Bitmap mBitmap ;  
	
	public float  m_fSpeed ; //速度
	
	//x坐标点的放大缩小
	public float  m_fx =  1F ;  
	public float  m_fy =  1F ;
	
	/**
	 * Field initializers run before this body, so m_fx is 1 here and the speed starts at 20.
	 */
	public BulletView (Context context) {
		super(context) ;
		m_fSpeed = 20F*m_fx ;
	}
	
	public BulletView (Context context , AttributeSet attrs) {
		super( context , attrs) ;
		m_fSpeed = 20F*m_fx ;
	}

	public void initValue(Bitmap bitmap) {
		m_nLifeNum = 10 ;
	    m_nDirect =  1 ;
	    m_nKind = 1 ;
	    this.setImageBitmap(bitmap) ;
	    
	}
}
