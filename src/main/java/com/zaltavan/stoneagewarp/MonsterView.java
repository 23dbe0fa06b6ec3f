/*
 * Holds a monster's public game state on an image view; initValue resets life, direction and flags
 * and shows a bitmap, which setImageBitmap also stores in mBitmap.
 */
package com.zaltavan.stoneagewarp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MonsterView extends ImageView {
	
	public int 	  m_nGunKind ;      //武器 
	public int    m_nLifeNum ;      //生命
	public int    m_nDirect ;       //上、下、左、右
	
	public int    m_nFlyStep ;      //飞行的阶段
	public int    m_nStep ;         //走的步伐
	public boolean m_bFlying ;     //在飞翔
	public  boolean m_bDied ;       //死亡判定
	
	//x坐标点的放大缩小
	public float  m_fx =  1F ;  
	public float  m_fy =  1F ;
	public float  m_fSpeed ;        //速度
	
	public Bitmap mBitmap ; 
	
	public MonsterView (Context context) {
		super(context) ;
		m_fSpeed = 10F*m_fx ;
		m_bDied  = false ;
	}
	
	public MonsterView (Context context , AttributeSet attrs) {
		super( context , attrs) ;
		
		m_fSpeed = 10F*m_fx ;
		m_bDied  = false ;
		
	}

	/**
	 * Direction starts at 2 here, where the hero and bullet start at 1.
	 */
	public void initValue(Bitmap  bitmap) {
		m_nGunKind = 0 ;
		m_nLifeNum = 10 ;
	    m_nDirect =  2 ;
	   
	    m_bFlying = false ;     //在飞翔
	    
	    m_bDied = false ;
	   
	    this.setImageBitmap(bitmap) ;
	}

	public void setImageBitmap(Bitmap bm) {
	    mBitmap = bm;
	    super.setImageBitmap(bm);
	}

	/**
	 * While m_bDied stays true, every draw is turned a quarter turn counterclockwise about the
	 * center; the flag is not cleared here, so the view stays rotated until other code resets it.
	 */
	protected void onDraw(Canvas canvas) {
		if( m_bDied ) {
			canvas.rotate( -90 , getWidth()/2 ,getHeight()/2 ) ; //绕图片的中心点逆时针旋转90度
		}
		
		super.onDraw(canvas);
		
	}
}
