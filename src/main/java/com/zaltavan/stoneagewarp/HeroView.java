/*
 * Holds the hero's public game state on an image view and draws it, turned on its side after
 * death. Callers set the fields directly; initValue resets them and shows a bitmap, which the
 * setImageBitmap override also keeps in mBitmap.
 */
package com.zaltavan.stoneagewarp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeroView extends ImageView {
	
	public float  m_fSpeed ;        //速度
	public int 	  m_nGunKind ;      //武器 
	public int    m_nLifeNum ;      //生命
	public int    m_nDirect ;       //上、下、左、右
	public int    m_nMovingState ;  //运动的状态
	public int    m_nFlyStep ;      //飞行的阶段
	public int    m_nStep ;         //走的步伐	
	public float  m_rMoveY ;        //垂直移动距离
	public float  m_rMoveX ;        //水平移动距离
	public boolean m_bHeroMoveDirection ; //运动方向
	public boolean m_bFlying ;     //在飞翔
	public boolean m_bDied ;       //死亡判定

	//x坐标点的放大缩小
	public float  m_fx =  1F ;  
	public float  m_fy =  1F ;
	
	public Bitmap mBitmap ;
	public Bitmap mShowBitmap ; 
	
	public HeroView (Context context) {
		super(context) ;
		m_fSpeed = 5F*m_fx ;
		m_bDied  = false ;
		m_bHeroMoveDirection = true ;
	}
	
	/**
	 * Unlike the one-argument constructor, which gives speed 5, this one gives 10, since m_fx is
	 * still 1 here.
	 */
	public HeroView (Context context , AttributeSet attrs) {
		super( context , attrs) ;
		m_fSpeed = 10F*m_fx ;
		m_bDied  = false ;
		m_bHeroMoveDirection = true ;
	}
	
	public void initValue(Bitmap bitmap) {
		m_nGunKind = 0 ;
		m_nLifeNum = 10 ;
	    m_nDirect =  1 ;
	   
		m_rMoveX =  0F  ;
		m_rMoveY =  0F  ;
		
	    m_bHeroMoveDirection =  true  ;  //英雄移动的方向
	    m_bFlying = false ;     //在飞翔
	    
	    m_bDied = false ;
	    
	    this.setImageBitmap(bitmap) ;
	}

	public void setImageBitmap(Bitmap bm) {
	    mBitmap = bm;
	    super.setImageBitmap(bm);
	}

	/**
	 * A set m_bDied turns only this one draw a quarter turn counterclockwise about the center,
	 * then clears the flag and the weapon, so later draws are upright unless the flag is set
	 * again.
	 */
	protected void onDraw(Canvas canvas) {
		if( m_bDied ) {
			canvas.rotate( -90 , getWidth()/2 ,getHeight()/2 ) ; //绕图片的中心点逆时针旋转90度
			m_nGunKind = 0 ;
			m_bDied = false ;
		}
		
		super.onDraw(canvas);
		
	}
}
