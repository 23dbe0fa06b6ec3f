/*
 * Runs one side-scrolling shooter screen. The hero runs, jumps and fires at a monster that walks
 * in from the right and fires back, over ten levels that each need a set number of kills. Timer
 * threads only post message codes to myHandler, and the handler does all movement, hit tests and
 * drawing on the thread that created the activity. onTouchEvent only sets flags such as
 * m_bLBtnPress, m_bRBtnPress, m_fShoot and m_fFlying, which the handler reads on each tick.
 * m_bGameStop and m_nGameState together decide whether ticks do anything and what the shared
 * game-over/level-up button does when clicked.
 */
package com.zaltavan.stoneagewarp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;
import com.admob.android.ads.SimpleAdListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;



/**
 * Activity that holds every piece of game state in its own fields. It implements AdListener with
 * empty callbacks, while SetupAds attaches PaulViewListener, which does the logging.
 */
public class Paul extends Activity implements AdListener {
	
	/**
	 * Right-facing hero frames. The row is the gun kind (m_nHeroType) and the column is the
	 * animation step 0 to 3. onCreate decodes them into heroBmps.
	 */
	public static Integer[][]			m_imageFrame =
	{	
		{R.drawable.hero_001, R.drawable.hero_002, R.drawable.hero_003, R.drawable.hero_004}, 
		{R.drawable.hero_101, R.drawable.hero_102, R.drawable.hero_103, R.drawable.hero_104},
		{R.drawable.hero_201, R.drawable.hero_202, R.drawable.hero_203, R.drawable.hero_204}
	};
	/**
	 * Left-facing hero frames, laid out like m_imageFrame and decoded into LeftHeroBmps.
	 */
	public static Integer[][]			m_imageFrameL =
	{
		{R.drawable.lhero_001, R.drawable.lhero_002, R.drawable.lhero_003, R.drawable.lhero_004}, 
		{R.drawable.lhero_101, R.drawable.lhero_102, R.drawable.lhero_103, R.drawable.lhero_104},
		{R.drawable.lhero_201, R.drawable.lhero_202, R.drawable.lhero_203, R.drawable.lhero_204}
	};
	/**
	 * Monster frames. The row is m_nMonsterType, which GenerateMonster also copies into the
	 * monster's gun kind, so it picks the bullet image and damage as well.
	 */
	public static Integer[][]			m_imgMonsFrms =
	{
		{R.drawable.m01, R.drawable.m02, R.drawable.m03, R.drawable.m04},
		{R.drawable.m11, R.drawable.m12, R.drawable.m13, R.drawable.m14},
		{R.drawable.m21, R.drawable.m22, R.drawable.m23, R.drawable.m24}
	};
	/**
	 * Right-flying hero bullet images by gun kind, decoded into bulletHeroBmp[0..2].
	 */
	public static Integer[]			m_imgHeroBullets	=
	{
		R.drawable.bullet_1, R.drawable.bullet_2, R.drawable.bullet_3,
	};
	/**
	 * Left-flying hero bullet images, decoded into bulletHeroBmp[3..5] so that gun kind plus
	 * HERO_GUN_KIND picks the left-facing image.
	 */
	public static Integer[]			m_imgHeroLBullets	=
	{
		R.drawable.bullet_12, R.drawable.bullet_22, R.drawable.bullet_32
	};
	/**
	 * Monster bullet images indexed by the monster's gun kind.
	 */
	public static Integer[]			m_imgMonsterBullets	=
	{
		R.drawable.enemybullet_1, R.drawable.enemybullet_2, R.drawable.enemybullet_3,		
	};
	/**
	 * Digit images indexed by digit value. DrawScore picks from their decoded copies.
	 */
	private static Integer[]	m_NumberImage		=
	{
		R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
		R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
		R.drawable.num_8, R.drawable.num_9, 		
	};
	/**
	 * Bonus images indexed by bonus type. On pickup, backGoTo turns type 0 into a full life refill
	 * and types 1 to 3 into gun kinds 0 to 2.
	 */
	private static Integer[]	m_BonusImage		=
	{
		R.drawable.bonus_0, R.drawable.bonus_1, R.drawable.bonus_2, R.drawable.bonus_3
	};
	/**
	 * Root layout that holds every view. Bullet views are added to it and removed from it while
	 * the game runs.
	 */
	private AbsoluteLayout				mMainLayout;
	/**
	 * Hero position. It is changed in place and reapplied with setLayoutParams, and its x/y are
	 * what the hit tests read.
	 */
	private AbsoluteLayout.LayoutParams	sHeroLParam;
	/**
	 * Background position. Scrolling clamps x to at most 0, so the image only ever slides left of
	 * its start.
	 */
	private AbsoluteLayout.LayoutParams	sBackLParam;
	/**
	 * Monster position. Scrolling and walking both shift x, and respawns put it back at 500 base
	 * pixels.
	 */
	private AbsoluteLayout.LayoutParams	sMonsterLParam;
	private AbsoluteLayout.LayoutParams	sCharLParam;
	/**
	 * Needed only while createActivity builds the button; it is set to null right after.
	 */
	private AbsoluteLayout.LayoutParams	sGameOverBtnParam;
	/**
	 * Bonus position. x starts at -200, off the screen, until SetBonusKindOf places a bonus where
	 * a monster died.
	 */
	private AbsoluteLayout.LayoutParams	sBonusLParam;
	private AbsoluteLayout.LayoutParams	sLifeBloodLParam;
	/**
	 * On-screen controls are plain ImageViews. onTouchEvent hit-tests coordinates itself and only
	 * swaps their images.
	 */
	private ImageView			leftButton;
	private ImageView			rightButton;
	private ImageView			jumpButton;
	private ImageView			m_pBackView;
	private ScoreView			m_pCharView;

	/**
	 * Four digit views for the thousands, hundreds, tens and units of the score.
	 */
	private ScoreView[]			m_pScoreView = new ScoreView[4];
	
	/**
	 * Ten life pips, one per life point, that DrawLife shows or hides.
	 */
	private ImageView[]			m_pBloodScoreView = new ImageView[10];
	private ImageView			m_pBonusView;

	private HeroView			m_pHero;
	private MonsterView			m_pMonster;

	private Timer				m_pHeroTimer;

	private ImageButton			btnLevelUp;
	private ImageView			m_pLifeBloodView;
	
	/**
	 * Movement flags written by onTouchEvent and read by the RUNNING and FLYING handlers. The
	 * touch code sets one and clears the other, so at most one is true.
	 */
	private boolean				m_bLBtnPress;
	private boolean				m_bRBtnPress;
	/**
	 * While true, the handler runs no movement code. Death, level-up and the stop methods set it.
	 */
	private boolean				m_bGameStop;
	
	/**
	 * Screen size divided by the 480x320 base, set by GetResolution. Every size, position and
	 * speed in the game is a base value times one of these.
	 */
	private float				m_rScaleX;
	private float				m_rScaleY;
	
	/**
	 * True while the jump zone is held. The FLYING handler reads it after the sixth step to decide
	 * whether another jump follows at once.
	 */
	private boolean				m_bJumpBtnPress;
	
	/**
	 * Parallel lists: index i of the bullet list and index i of the params list describe the same
	 * bullet. Every add and remove must touch both at the same index.
	 */
	private ArrayList<AbsoluteLayout.LayoutParams>	m_aryHeroBulletParams;
	private ArrayList<BulletView>					m_aryHeroBullet;
	private ArrayList<BulletView>					m_aryMonsterBullet;
	private ArrayList<AbsoluteLayout.LayoutParams>	m_aryMonsterBulletParams;

	/**
	 * Frames per hero animation cycle. The RUNNING handler wraps m_nStep back to 0 when it reaches
	 * this.
	 */
	private final int	HERO_FRAMES				=	4;
	private final int	MONSTER_FRAME			=	4;
	private final int	HERO_GUN_KIND			=	3;
	private final int	MONSTER_GUN_KIND		=	3;
	private final int	BONUS_KIND_NUM			=	4;
	private final int	SOUND_NUM				=	6;
	/**
	 * Most monster shots allowed before the counter is reset. GenerateMonsterBullet fires nothing
	 * once m_nMonsterBullet reaches it.
	 */
	private final int	MAX_MONSTER_BULLET		=	500;
	/**
	 * Hero shot count at which GenerateHeroBullet clears the bullets in flight and restarts its
	 * count.
	 */
	private final int	MAX_HERO_BULLET_NUM		=	1000;
	
	private	SoundPool	m_sound;
	/**
	 * Sound IDs returned by SoundPool.load, indexed by PlaySound: 0 for a monster shot, 1 for the
	 * hero's death, 2 for a hero shot, 5 for a bonus pickup.
	 */
	private	int[]		m_nSoundArray			= new int[SOUND_NUM];
	
	private Bitmap[][]	heroBmps				= new Bitmap[HERO_GUN_KIND][HERO_FRAMES];
	private Bitmap[][]	LeftHeroBmps			= new Bitmap[HERO_GUN_KIND][HERO_FRAMES];
	/**
	 * Monster frames share the gun-kind count as their row count, since m_nMonsterType is always 0
	 * to 2.
	 */
	private Bitmap[][]	monsterBmps				= new Bitmap[HERO_GUN_KIND][MONSTER_FRAME];
	
	/**
	 * Six slots: right-flying images at 0..2, left-flying images at 3..5.
	 */
	private Bitmap[]					bulletHeroBmp	= new Bitmap[HERO_GUN_KIND * 2];
	private Bitmap[]					bulletMonsterBmp= new Bitmap[MONSTER_GUN_KIND];
	private Bitmap[]					m_pNumBitmap	= new Bitmap[10];
	/**
	 * DrawScore fills only the first four slots, one per digit.
	 */
	private Bitmap[]					m_pRealScoreImg	= new Bitmap[5];
	private Bitmap[]					m_pBonusBmps	= new Bitmap[BONUS_KIND_NUM];
	private Bitmap						m_pBloodBarBmp;
	private Bitmap						m_pBloodBmp;
	
	/**
	 * Hits on the current monster. GenerateMonster resets it for each new monster.
	 */
	private	int							m_nHitHeroNum		= 0;
	/**
	 * Starts at 10 to match the ten pips. Each monster bullet takes gun kind + 1, so the value can
	 * drop below zero.
	 */
	private	int							m_nHeroLife			= 10;
	/**
	 * Kills this level, compared against m_nTargetMonsterNum[nLevelNumber] to trigger LevelUp.
	 * InitGame and ResumeGame reset it.
	 */
	private	int							m_nKillMonsterNum	= 0;
	/**
	 * Hero gun kind, used as the frame row. It is kept equal to m_pHero.m_nGunKind when the game
	 * starts and on bonus pickup.
	 */
	private	int							m_nHeroType			= 0;
	private	int							m_nMonsterType		= 0;
	/**
	 * Type of the bonus now on screen, read when the hero picks it up.
	 */
	private	int							m_nBonusType;
	private int							m_nScore			= 0;
	/**
	 * 0 while playing or after a game over, 1 after a level-up, 2 after the last level. The button
	 * listener and the handler branch on it.
	 */
	private int							m_nGameState;

	
	private AbsoluteLayout.LayoutParams[]	sScoreLParam = new AbsoluteLayout.LayoutParams[4];
	private AbsoluteLayout.LayoutParams[]	sBloodLParams = new AbsoluteLayout.LayoutParams[10];
	/**
	 * Each timer is cancelled and set to null when play stops. MonsterPlay and BulletPlay only
	 * create theirs when the field is null, so calling them twice does not add a second timer.
	 */
	private	Timer						heroBulletTimer;
	private	Timer						monsterBulletTimer;
	private	Timer						monsterTimer;
	private	Timer						flyTimer;
	private	Timer						timer;

	/**
	 * Jump in progress. A touch on the jump zone sets it, and the FLYING handler clears it after
	 * six steps unless jump is still held.
	 */
	private	boolean						m_fFlying;
	/**
	 * True while a bonus is visible. Only then does backGoTo scroll the bonus and test for pickup.
	 */
	private	boolean						m_fCreateBonus;
	/**
	 * Fire is held. On every RUNNING tick, MoveBullet tries to fire while this is set, and the
	 * spacing rule limits the rate.
	 */
	private	boolean						m_fShoot;
	
	private	int[]						m_nNeedBullet	= {3,2,1};
	
	/**
	 * Kills needed per level, indexed by nLevelNumber 0 to 9. Level 0 needs 12 and each later
	 * level needs two more, up to 30.
	 */
	private	int[]						m_nTargetMonsterNum	= {12,14,16,18,20,22,24,26,28,30};	
	private	int							m_nStartBulletNum = 0;
	/**
	 * Monster shots fired since the last reset, checked against MAX_MONSTER_BULLET.
	 */
	private	int							m_nMonsterBullet = 0;

	/**
	 * Each hero bullet takes its gun kind + 1, so a kind-0 gun needs three hits and a kind-2 gun
	 * needs one.
	 */
	private int							m_nMonsterLife	= 3;
	/**
	 * Current level 0 to 9. LevelUp treats 9 as the last one.
	 */
	private int							nLevelNumber = 0;
	// per-step offsets of a jump: three steps up, three steps down
	private	float[][]					g_ptFly	= {	{5,30},{5,30},{5,30},{5,-30},{5,-30},{5,-30}	} ;

	private AdView adView;

	/**
	 * A SoundPool with one stream, so at most one effect plays at a time.
	 */
	public Paul(){
		m_sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Every view size in createActivity multiplies by m_rScaleX/m_rScaleY, so these must be
		// set first.
		GetResolution();
        createActivity();
        setContentView(mMainLayout);
		m_nHeroBullet = 0;
		// Decodes three gun kinds by four frames for the right hero, the left hero and the
		// monster.
		for (int iLevel=0; iLevel<HERO_GUN_KIND; iLevel++)
		{
			for(int iCount=0;iCount<HERO_FRAMES;iCount++)
			{
				heroBmps[iLevel][iCount] = BitmapFactory.decodeResource(getResources(), m_imageFrame[iLevel][iCount]);
				LeftHeroBmps[iLevel][iCount] = BitmapFactory.decodeResource(getResources(), m_imageFrameL[iLevel][iCount]);
			}
			for(int i=0;i<MONSTER_FRAME;i++)
			{
				monsterBmps[iLevel][i] = BitmapFactory.decodeResource(getResources(), m_imgMonsFrms[iLevel][i]);
			}
		}
		for(int i=0;i<HERO_GUN_KIND;i++)
		{
			bulletHeroBmp[i]
			  = BitmapFactory.decodeResource(getResources(), m_imgHeroBullets[i]);
		}	
		// Left-flying images go after the right-flying ones, offset by HERO_GUN_KIND, so
		// GenerateHeroBullet can pick nGunType + HERO_GUN_KIND.
		for(int i=0;i<HERO_GUN_KIND;i++)
		{
			bulletHeroBmp[i+HERO_GUN_KIND]
			  = BitmapFactory.decodeResource(getResources(), m_imgHeroLBullets[i]);
		}	
		for(int i=0;i<MONSTER_GUN_KIND;i++)
		{
			bulletMonsterBmp[i]
			  = BitmapFactory.decodeResource(getResources(), m_imgMonsterBullets[i]);
		}	
		for(int i=0;i<10;i++)
		{
			m_pNumBitmap[i]
			  = BitmapFactory.decodeResource(getResources(), m_NumberImage[i]);
		}	
		for(int i=0;i<BONUS_KIND_NUM;i++)
		{
			m_pBonusBmps[i]
			  = BitmapFactory.decodeResource(getResources(), m_BonusImage[i]);
		}	
        // Shows 0000, since m_nScore is still 0.
        DrawScore(m_nScore);
        
		// Slots 0 to 5 here must stay in the order PlaySound callers expect.
		m_nSoundArray[0] = m_sound.load(this, R.raw.bullet, 1);
		m_nSoundArray[1] = m_sound.load(this, R.raw.confuse, 1);
		m_nSoundArray[2] = m_sound.load(this, R.raw.damage1, 1);	
		m_nSoundArray[3] = m_sound.load(this, R.raw.damage2, 1);	
		m_nSoundArray[4] = m_sound.load(this, R.raw.failure1, 1);	
		m_nSoundArray[5] = m_sound.load(this, R.raw.heal1, 1);	
		// Gives the hero and monster views their first frame.
		m_pHero.initValue(heroBmps[0][0]);
		m_pMonster.initValue(monsterBmps[0][0]);
		mMainLayout.invalidate();

		SetupAds();
		// Registers device IDs for which the ad library serves test ads.
		AdManager.setTestDevices( new String[] {
			"emulator",
			"D81E0EFAB674357C2895265D9C5C13D5",
			});
		
		// Starts the monster walk (40 ms), monster fire (2 s), jump (100 ms) and run (20 ms)
		// timers. fly() creates its timer even with no jump, because m_pHero.m_bFlying is still
		// false.
		MonsterPlay();
		BulletPlay();
		fly();
		HeroMovingTimer();

		// Input flags start cleared, so the first ticks move nothing until a touch arrives.
		m_bLBtnPress = false;
		m_bRBtnPress = false;
		m_bGameStop	 = false;

    }
	
	/**
	 * Builds the ad banner and adds it to the root layout with a full-width, wrap-height size. It
	 * also attaches PaulViewListener, which logs each ad event.
	 */
	private void SetupAds() {
		adView = new AdView(this);
		if(adView != null) {
			adView.setBackgroundColor(Color.BLACK);
			adView.setPrimaryTextColor(Color.WHITE);
			adView.setSecondaryTextColor(Color.LTGRAY);
			adView.setKeywords("Android game"); 
			adView.setRequestInterval(15);
			adView.setAdListener(new PaulViewListener());
			RelativeLayout.LayoutParams lpParams = new RelativeLayout.LayoutParams(
				    RelativeLayout.LayoutParams.FILL_PARENT,
				    RelativeLayout.LayoutParams.WRAP_CONTENT);

			mMainLayout.addView(adView,lpParams);
		}		
	}
	
	/**
	 * Builds every view once. They are added in drawing order, so the background goes first and
	 * lies under everything: then the hero, monster, score, life bar, pips, buttons, the shared
	 * result button, and last the bonus.
	 */
	private void createActivity(){
		         
		mMainLayout = new AbsoluteLayout(this);
		
		
		// The background is 1440 base pixels wide, three 480-pixel screens. With x = 0 its center
		// is 720 base pixels, which m_rBackCenterX tracks as it scrolls.
		sBackLParam =
			new AbsoluteLayout.LayoutParams((int)(1440F * m_rScaleX), (int)(295F * m_rScaleY), 0, 0);
		m_rBackCenterX = 3F * (240F * m_rScaleX);
		
		m_pBackView = new ImageView(this);
		m_pBackView.setLayoutParams(sBackLParam);
		m_pBackView.setScaleType(ImageView.ScaleType.FIT_XY); 
		m_pBackView.setBackgroundColor(Color.TRANSPARENT);
		m_pBackView.setImageResource(R.drawable.gamebg);
		mMainLayout.addView(m_pBackView);
				
		// The hero is 100x80 at the left edge. Its x center of 50 is half its width.
		sHeroLParam =
				new AbsoluteLayout.LayoutParams((int)(100F * m_rScaleX), (int)(80F * m_rScaleY), 0, (int)(110F * m_rScaleY));
		m_rHeroCenterX = 50F * m_rScaleX;
		m_rHeroCenterY = 160F * m_rScaleY;
		
		m_pHero = new HeroView(this);
		m_pHero.setLayoutParams(sHeroLParam);
		m_pHero.setScaleType(ImageView.ScaleType.FIT_XY);				 
		m_pHero.setBackgroundColor(Color.TRANSPARENT);	
		
		mMainLayout.addView(m_pHero);
		// The monster starts at x = 480, just past the right edge of the 480-pixel base screen, so
		// it walks in from off screen.
		sMonsterLParam =
				new AbsoluteLayout.LayoutParams((int)(100F * m_rScaleX), (int)(80F * m_rScaleY), (int)(480F * m_rScaleX), (int)(110F * m_rScaleY));
		m_rMonsterCenterX = 500F * m_rScaleX;
		m_rMonsterCenterY = 160F * m_rScaleY;
		
		m_pMonster = new MonsterView(this);
		
		m_pMonster.setLayoutParams(sMonsterLParam);
		m_pMonster.setScaleType(ImageView.ScaleType.FIT_XY);				 
		m_pMonster.setBackgroundColor(Color.TRANSPARENT);
		
		mMainLayout.addView(m_pMonster);
		m_aryHeroBullet = new ArrayList<BulletView>();
		m_aryMonsterBullet = new ArrayList<BulletView>();
		m_aryMonsterBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		m_aryHeroBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		sCharLParam =
			new AbsoluteLayout.LayoutParams((int)(100F * m_rScaleX), (int)(20F * m_rScaleY), (int)(280F * m_rScaleX), (int)(50F * m_rScaleY));	
		m_pCharView = new ScoreView(this);	
		m_pCharView.setLayoutParams(sCharLParam);		
		m_pCharView.setBackgroundColor(Color.TRANSPARENT);
		
		m_pCharView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.score));
		mMainLayout.addView(m_pCharView);

		// Digit i sits at 390 + 20i base pixels: 390, 410, 430 and 450.
		for (int i=0; i<4; i++)
		{
			sScoreLParam[i] =
				new AbsoluteLayout.LayoutParams((int)(20F * m_rScaleX), (int)(20F * m_rScaleY), (int)((390 + i * 20) * m_rScaleX), (int)(50F * m_rScaleY));
			m_pScoreView[i] = new ScoreView(this);	
			m_pScoreView[i].setLayoutParams(sScoreLParam[i]);	
			m_pScoreView[i].setBackgroundColor(Color.TRANSPARENT);
			mMainLayout.addView(m_pScoreView[i]);
		}

		m_pBloodBarBmp = BitmapFactory.decodeResource(getResources(), R.drawable.blood_1);
		m_pBloodBmp = BitmapFactory.decodeResource(getResources(), R.drawable.blood_2);	
		sLifeBloodLParam =
			new AbsoluteLayout.LayoutParams((int)(135F * m_rScaleX), (int)(20F * m_rScaleY), (int)(5F * m_rScaleX), (int)(50F * m_rScaleY));	
		m_pLifeBloodView = new ImageView(this);	
		m_pLifeBloodView.setLayoutParams(sLifeBloodLParam);		
		m_pLifeBloodView.setBackgroundColor(Color.TRANSPARENT);
		m_pLifeBloodView.setImageBitmap(m_pBloodBarBmp);	
		mMainLayout.addView(m_pLifeBloodView);
		// m_nHeroLife is 10 here, so exactly ten pips are made. Pip i sits at 8 + 13i, so the last
		// one starts at 125, inside the 135-wide bar that starts at 5.
		for (int i=0; i<m_nHeroLife; i++)
		{
			sBloodLParams[i] = null;
			m_pBloodScoreView[i] = null;
			sBloodLParams[i] = new AbsoluteLayout.LayoutParams((int)(12F * m_rScaleX), (int)(10F * m_rScaleY), (int)((8 + i * 13) * m_rScaleX), (int)(55F * m_rScaleY));	
			m_pBloodScoreView[i] = new ImageView(this);	
			m_pBloodScoreView[i].setLayoutParams(sBloodLParams[i]);	
			m_pBloodScoreView[i].setBackgroundColor(Color.TRANSPARENT);
			m_pBloodScoreView[i].setImageBitmap(m_pBloodBmp);	
			mMainLayout.addView(m_pBloodScoreView[i]);
		}

		// The jump image covers 35..105 x 200..240 base. Its touch zone in onTouchEvent is the
		// slightly larger 35..110 x 195..245.
		AbsoluteLayout.LayoutParams	sUBtnParam = 
			new AbsoluteLayout.LayoutParams
			((int)(70F * m_rScaleX), (int)(40F * m_rScaleY), (int)(35F * m_rScaleX), (int)(200F * m_rScaleY));
		jumpButton = new ImageView(this);		
		jumpButton.setLayoutParams(sUBtnParam);
		jumpButton.setScaleType(ImageView.ScaleType.FIT_XY); 
		jumpButton.setBackgroundColor(Color.TRANSPARENT);
		jumpButton.setImageResource(R.drawable.jump_n);
		mMainLayout.addView(jumpButton);

		
		// The left image covers 0..70 x 250..290 base. Its touch zone is 0..75 x 255..305.
		AbsoluteLayout.LayoutParams	sLBtnLParam = 
			new AbsoluteLayout.LayoutParams
			((int)(70F * m_rScaleX), (int)(40F * m_rScaleY), 0, (int)(250F * m_rScaleY));
		leftButton = new ImageView(this);
		leftButton.setLayoutParams(sLBtnLParam);
		leftButton.setScaleType(ImageView.ScaleType.FIT_XY);
		leftButton.setBackgroundColor(Color.TRANSPARENT);	
		leftButton.setImageResource(R.drawable.left_n);
		mMainLayout.addView(leftButton);

		// The right image starts at 80 base. Its touch zone starts at 75 and ends at 140.
		AbsoluteLayout.LayoutParams	sRBtnLParam = 
			new AbsoluteLayout.LayoutParams
			((int)(70F * m_rScaleX), (int)(40F * m_rScaleY), (int)(80F * m_rScaleX), (int)(250F * m_rScaleY));	
		rightButton = new ImageView(this);
		rightButton.setLayoutParams(sRBtnLParam);
		rightButton.setScaleType(ImageView.ScaleType.FIT_XY);
		rightButton.setBackgroundColor(Color.TRANSPARENT);	
		rightButton.setImageResource(R.drawable.right_n);
		mMainLayout.addView(rightButton);
		// One button serves game over, level-up and success. Only its image changes, and it stays
		// hidden until play stops.
		btnLevelUp = new ImageButton(this);
		sGameOverBtnParam = 
			new AbsoluteLayout.LayoutParams((int)(380F * m_rScaleX), (int)(50F * m_rScaleY), (int)(50F * m_rScaleX), (int)(130F * m_rScaleY));
		btnLevelUp.setLayoutParams(sGameOverBtnParam);	
		btnLevelUp.setScaleType(ImageView.ScaleType.FIT_XY);
		btnLevelUp.setBackgroundColor(Color.TRANSPARENT);	
		btnLevelUp.setImageResource(R.drawable.game_over);
		mMainLayout.addView(btnLevelUp);
		btnLevelUp.setOnClickListener(OnLevelUpBtn);
		btnLevelUp.setVisibility(View.GONE);
		sGameOverBtnParam = null;
		// The bonus starts off screen and hidden. SetBonusKindOf moves it and shows it.
		sBonusLParam =
			new AbsoluteLayout.LayoutParams((int)(20F * m_rScaleX), (int)(20F * m_rScaleY), -200, (int)(160F * m_rScaleY));
		m_pBonusView = new ImageView(this);
		m_pBonusView.setLayoutParams(sBonusLParam);
		m_pBonusView.setBackgroundColor(Color.TRANSPARENT);
		m_pBonusView.setImageBitmap(m_pBonusBmps[0]);
		mMainLayout.addView(m_pBonusView);
		m_pBonusView.setVisibility(View.GONE);
		m_bGameStop = false;
	}
		
	// scale factors relative to the 480x320 base layout
	private void GetResolution()
	{
		// For example, an 800x480 display gives m_rScaleX = 800/480 ≈ 1.667 and m_rScaleY =
		// 480/320 = 1.5.
		DisplayMetrics	dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm); 

		int nWidth = dm.widthPixels;
		int nHeight = dm.heightPixels;

		m_rScaleX = nWidth / 480F;
		m_rScaleY = nHeight / 320F;
	}
	
	
	
	/**
	 * Plays slot nIdx at full left and right volume, priority 0, no loop, normal rate. nIdx must
	 * be 0 to 5.
	 */
	private	void PlaySound(int nIdx){
		m_sound.play
		(m_nSoundArray[nIdx] , 
         1, 
         1, 
         0, 
         0, 
         1 
        );
		
	}
	
	
	/**
	 * Full restart at level 0 with score 0, life 10, gun kind 0 and the first monster type.
	 * GameOver and success leave the timers null, so MonsterPlay and BulletPlay create new ones,
	 * and fly and HeroMovingTimer always replace theirs.
	 */
	private void InitGame()
	{
		nLevelNumber = 0;

		m_bGameStop = false;

		// Puts the monster back at the right edge and resets its type and gun kind, because a game
		// over can happen mid-walk.
		sMonsterLParam.x =(int) (500F * m_rScaleX);
		m_rMonsterCenterX = 500F * m_rScaleX;
		m_pMonster.setImageBitmap(monsterBmps[0][0]);
		m_nMonsterType = 0;
		m_pMonster.m_nGunKind = 0;

		m_nHeroBullet = 0;
		m_nStartBulletNum = 0;
		m_nMonsterBullet = 0;
		
		// The kill count must be zero before BulletPlay runs below. BulletPlay compares it with
		// the level target and would call LevelUp at once otherwise.
		m_nKillMonsterNum = 0;
		m_nHeroLife = 10; 
		DrawLife( m_nHeroLife );	
		m_nScore = 0;
        DrawScore(m_nScore);
        
        
		// Puts the hero back on the ground at the left edge, facing right, with any jump or
		// animation step cleared.
		sHeroLParam.x = 0;
		sHeroLParam.y = (int)(110F * m_rScaleY);
		m_rHeroCenterX = 50F * m_rScaleX;
		m_rHeroCenterY = 160F * m_rScaleY;
		
		m_pHero.setLayoutParams(sHeroLParam);
		m_pHero.m_bFlying = false;  
		m_pHero.m_nFlyStep =0;
		m_pHero.m_nStep = 0;
		m_pHero.m_nDirect = 1;
		m_pHero.m_nGunKind = 0;
		m_nHeroType = 0;
		m_pHero.setImageBitmap(heroBmps[0][0]);
		// Scrolls the background back to its start and keeps m_rBackCenterX in step with x.
		sBackLParam.x = 0;
		m_rBackCenterX = 3F * (240F * m_rScaleX);

		m_pBackView.setLayoutParams(sBackLParam);
		m_pBackView.setImageResource(R.drawable.gamebg);
		m_pBackView.invalidate();

		// GameOver set the lists to null, so fresh lists are needed before any bullet can be
		// fired.
		m_aryHeroBullet = new ArrayList<BulletView>();
		m_aryHeroBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		m_aryMonsterBullet = new ArrayList<BulletView>();
		m_aryMonsterBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		
		MonsterPlay();
		BulletPlay();
		fly();
		HeroMovingTimer();
		// Parks the bonus at 500 base and hides it, and so drops any bonus left from the last
		// game.
		if (sBonusLParam != null)
			sBonusLParam.x =(int) (500F * m_rScaleX);
		if (m_pBonusView != null){
			m_pBonusView.setLayoutParams(sBonusLParam);
			m_pBonusView.setVisibility(View.GONE);
		}

		m_nGameState = 0;

		
	}
	
	/**
	 * Ends play after the hero dies. It clears input, cancels all five timers, shows the game-over
	 * image and takes every bullet view off the screen. m_nGameState 0 makes the next button click
	 * call InitGame.
	 */
	private void GameOver()
	{
		m_bGameStop = true;
		m_bRBtnPress = m_bLBtnPress = m_fShoot = false;

		// Puts the hero back on the ground level in case the death came mid-jump.
		sHeroLParam.y = (int)(110F * m_rScaleY);
		m_pHero.m_bDied = true;
		if ( heroBulletTimer != null )
		{
			heroBulletTimer.cancel();
			heroBulletTimer = null;
		}
		if ( monsterTimer != null )
		{
			monsterTimer.cancel();
			monsterTimer = null;
		}
		if ( monsterBulletTimer != null )
		{
			monsterBulletTimer.cancel();
			monsterBulletTimer = null;
		}
		if ( flyTimer != null )
		{
			flyTimer.cancel();
			flyTimer = null;
		}
		if ( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		btnLevelUp.setImageResource(R.drawable.game_over);
		btnLevelUp.setVisibility(View.VISIBLE);

		// With the lists set to null, MoveBullet, GenerateHeroBullet and GenerateMonsterBullet do
		// nothing until InitGame or ResumeGame makes new ones.
		if (m_aryHeroBullet != null)
		{
			for(int i = 0;i < m_aryHeroBullet.size();i++)
			{
				mMainLayout.removeView(m_aryHeroBullet.get(i));
			}
			m_aryHeroBullet.remove(m_aryHeroBullet);
			m_aryHeroBulletParams.removeAll(m_aryHeroBulletParams);
			m_aryHeroBullet = null;
			m_aryHeroBulletParams = null;
		}
		
		if (m_aryMonsterBullet != null)
		{
			for(int i = 0;i < m_aryMonsterBullet.size();i++)
			{
				mMainLayout.removeView(m_aryMonsterBullet.get(i));
			}
			m_aryMonsterBullet.removeAll(m_aryMonsterBullet);
			m_aryMonsterBulletParams.removeAll(m_aryMonsterBulletParams);
			m_aryMonsterBullet = null;
			m_aryMonsterBulletParams = null;
		}
		m_nHeroBullet = 0;
		m_nMonsterBullet = 0;
				
		m_nGameState = 0;

	}
	
	
	/**
	 * Ends a level. It stops every timer and clears the bullets from the screen but keeps score,
	 * life and gun kind for the next level. The handler calls it once kills reach the target,
	 * BulletPlay calls it on the same test, and backGoTo calls it when the hero walks off the end
	 * of the background.
	 */
	private void LevelUp()
	{
		m_bGameStop = true;
		if ( heroBulletTimer != null )
		{
			heroBulletTimer.cancel();
			heroBulletTimer = null;
		}
		if ( monsterTimer != null )
		{
			monsterTimer.cancel();
			monsterTimer = null;
		}
		if ( monsterBulletTimer != null )
		{
			monsterBulletTimer.cancel();
			monsterBulletTimer = null;
		}
		if ( flyTimer != null )
		{
			flyTimer.cancel();
			flyTimer = null;
		}
		if ( timer != null )
		{
			timer.cancel();
			timer = null;
		}
		// Level 9 is the tenth and last. State 2 makes the button restart the game; otherwise
		// state 1 makes it call ResumeGame, which moves to the next level.
		if (nLevelNumber == 9)
		{
			btnLevelUp.setImageResource(R.drawable.success);
			m_nGameState = 2;
		
		}
		else
		{
			btnLevelUp.setImageResource(R.drawable.level_up);
			m_nGameState = 1;
		}
		btnLevelUp.setVisibility(View.VISIBLE);

		m_fShoot = false;
		// The hero faces right again for the next level.
		m_pHero.m_nDirect = 1;
		// The hero lists are emptied but kept, unlike the monster lists, which are set to null
		// below.
		if (m_aryHeroBullet != null)
		{
			for(int i = 0;i < m_aryHeroBullet.size();i++)
			{
				mMainLayout.removeView(m_aryHeroBullet.get(i));
			}
			m_aryHeroBullet.removeAll(m_aryHeroBullet);
			m_aryHeroBulletParams.removeAll(m_aryHeroBulletParams);
		}
		if (m_aryMonsterBullet != null)
		{
			for(int i = 0;i < m_aryMonsterBullet.size();i++)
			{
				mMainLayout.removeView(m_aryMonsterBullet.get(i));
			}
			m_aryMonsterBullet.removeAll(m_aryMonsterBullet);
			m_aryMonsterBulletParams.removeAll(m_aryMonsterBulletParams);
			m_aryMonsterBullet = null;
			m_aryMonsterBulletParams = null;
		}
		m_nHeroBullet = 0;
		m_nMonsterBullet = 0;

	}
	
	/**
	 * Starts the next level. It increments nLevelNumber first, so the BulletPlay call below
	 * already checks the new target; for example, after level 0 (12 kills) the next target is 14.
	 * Score, life and gun kind carry over; positions, background, bullets and timers reset.
	 */
	private void ResumeGame()
	{
		nLevelNumber++;

		m_bGameStop = false;
		sMonsterLParam.x =(int) (500F * m_rScaleX);
		m_rMonsterCenterX = 500F * m_rScaleX;
		m_nHeroBullet = 0;
		m_nStartBulletNum = 0;
		m_nMonsterBullet = 0;
		m_nKillMonsterNum = 0;
		sHeroLParam.x = 0;
		sHeroLParam.y = (int)(110F * m_rScaleY);
		m_rHeroCenterX = 50F * m_rScaleX;
		m_rHeroCenterY = 160F * m_rScaleY;
		
		m_pHero.setLayoutParams(sHeroLParam);
		m_pHero.m_bFlying = false;    
		m_pHero.m_nFlyStep =0;
		m_pHero.m_nStep = 0 ;
		
		m_pHero.m_nDirect = 1;
		sBackLParam.x = 0;
		m_rBackCenterX = 3F * (240F * m_rScaleX);

		m_pBackView.setLayoutParams(sBackLParam);
		m_pBackView.setImageResource(R.drawable.gamebg);
		m_pBackView.invalidate();

		// LevelUp set the monster lists to null, so both pairs are made again before the timers
		// restart.
		m_aryHeroBullet = new ArrayList<BulletView>();
		m_aryHeroBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		m_aryMonsterBullet = new ArrayList<BulletView>();
		m_aryMonsterBulletParams = new ArrayList<AbsoluteLayout.LayoutParams>();
		
		MonsterPlay();
		BulletPlay();
		fly();
		HeroMovingTimer();
		if (sBonusLParam != null)
			sBonusLParam.x =(int) (500F * m_rScaleX);
		if (m_pBonusView != null){
			m_pBonusView.setLayoutParams(sBonusLParam);
			m_pBonusView.setVisibility(View.GONE);
		}

		m_nGameState = 0;
		
	}
	/**
	 * Stops all five timers and zeroes the kill count. Unlike GameOver and LevelUp, it neither
	 * shows the button nor changes m_nGameState or the bullet lists.
	 */
	private void StopGame(){
		m_bGameStop = true;
		if ( heroBulletTimer != null ){
			heroBulletTimer.cancel();
			heroBulletTimer = null;
		}
		if ( monsterTimer != null ){
			monsterTimer.cancel();
			monsterTimer = null;
		}
		if ( monsterBulletTimer != null ){
			monsterBulletTimer.cancel();
			monsterBulletTimer = null;
		}
		if ( flyTimer != null ){
			flyTimer.cancel();
			flyTimer = null;
		}
		if ( timer != null ){
			timer.cancel();
			timer = null;
		}
		m_nKillMonsterNum = 0;
	}
	
	
	// game over / level up button: restart after game over or success, next level after level up
	private View.OnClickListener OnLevelUpBtn = new View.OnClickListener(){
		@Override
		public void onClick(View view) 
		{
			// State 0 (game over) and state 2 (success) both restart from level 0. State 1 goes on
			// to the next level. The button hides in every case.
			if (m_nGameState == 0 || m_nGameState == 2)
				InitGame();
			else if (m_nGameState == 1)
				ResumeGame ();
			btnLevelUp.setVisibility(View.GONE);
		}
	};

	/**
	 * Sorts each pointer into one of four zones by its position in base coordinates times the
	 * scale: left, right, jump, or anywhere else for fire. It only sets flags and button images.
	 * The 20 ms handler ticks do the actual movement and firing.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
        // Masking strips the pointer index, so a second finger arrives as plain
        // ACTION_POINTER_DOWN/UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        float xPos;
        float yPos;
        
        int nPointCount = event.getPointerCount();
        int		nShootCount = 0;
        int		nLeftCount = 0;
        int		nRightCount = 0;
        int		nJumpCount = 0;
        
        // On a move, every pointer is sorted again from scratch. The counters tally pointers per
        // zone, and any flag whose zone has no pointer is cleared afterwards. For example, a
        // finger that slides from the left zone into open space leaves nLeftCount at 0, which
        // clears m_bLBtnPress, while nShootCount 1 keeps firing on.
        if(action == MotionEvent.ACTION_MOVE)
		{
        	for(int iCount=0; iCount<nPointCount; iCount++)
        	{
        		float	rX = event.getX(iCount);
        		float	rY = event.getY(iCount);
        		// Left zone: 0..75 x 255..305 base. Pressing it turns the hero left (direction 2).
        		if(	rX > 0F							&&
    				rX < 75F  * m_rScaleX	&&
    				rY > 255F * m_rScaleY	&&
    				rY < 305F * m_rScaleY
    			   )
        		{
            		m_bLBtnPress = true;
        			m_bRBtnPress = false;
        			m_pHero.m_nDirect = 2;
        			leftButton.setImageResource(R.drawable.left_d);
        			leftButton.invalidate();
    				nLeftCount++;
        		}
            	else if(	rX > 75F  * m_rScaleX		&&
            				rX < 140F * m_rScaleX	&&
            				rY > 255F * m_rScaleY	&&
            				rY < 305F * m_rScaleY
    				   )
            	{
            		m_bRBtnPress = true;
            		m_bLBtnPress = false;
            		m_pHero.m_nDirect = 1;
        			rightButton.setImageResource(R.drawable.right_d);
        			rightButton.invalidate();
    				nRightCount++;
            	}
            	else if(	rX > 35F  * m_rScaleX		&&
            				rX < 110F * m_rScaleX	&&
            				rY > 195F * m_rScaleY	&&
            				rY < 245F * m_rScaleY
    				   )
            	{
            		// A jump starts only when none is running. A finger resting on the jump zone
            		// during a jump leaves nJumpCount at 0, so m_bJumpBtnPress is cleared and the
            		// jump ends after its six steps.
            		if (m_fFlying == false)
            		{
            			jumpButton.setImageResource(R.drawable.jump_d);
        				m_bJumpBtnPress = true;
        				m_fFlying = true;
            			fly();
        				nJumpCount++;
            		}
            	}
        		else{
    				// Fire only turns on while the game runs, but the pointer still counts, so a
    				// held fire touch is not cleared by the check below.
    				if(m_bGameStop == false){
	            		m_fShoot = true;
    				}
					nShootCount++;
            	}
        	}
        	if (nLeftCount == 0)
        		m_bLBtnPress = false;
        	if (nRightCount == 0)
        		m_bRBtnPress = false;
        	if (nShootCount == 0)
        		m_fShoot = false;
        	if (nJumpCount == 0)
        		m_bJumpBtnPress = false;
        	
		}
        // With a single finger, the zone where it goes down sets a flag and the zone where it
        // lifts clears it.
        if(nPointCount == 1)
        {
	        switch (action )
	        {

	        // Pressing left or right also stops firing, so one finger can either move or fire, not
	        // both.
	        case MotionEvent.ACTION_DOWN: 
	        	float x= event.getX();
	        	float y= event.getY();
	        	
	        	if(	x > 0F							&&
	        		x < 75F  * m_rScaleX	&&
	        		y > 255F * m_rScaleY	&&
	        		y < 305F * m_rScaleY
	        	   )
	        	{
	        		m_bLBtnPress = true;
	        		m_bRBtnPress = false;
        			leftButton.setImageResource(R.drawable.left_d);
        			leftButton.invalidate();
        			m_pHero.m_nDirect = 2;
	        	
	            	m_fShoot = false;
	        	}
	        	else if(	x > 75F  * m_rScaleX	&&
	        				x < 140F * m_rScaleX	&&
	        				y > 255F * m_rScaleY	&&
	        				y < 305F * m_rScaleY
	        			   )
	        	{
	        		m_bRBtnPress = true;
	        		m_bLBtnPress = false;
	            	m_fShoot = false;
	        		
        			rightButton.setImageResource(R.drawable.right_d);
        			rightButton.invalidate();
        			m_pHero.m_nDirect = 1;
	        	}
	        	else if(	x > 35F  * m_rScaleX	&&
        				x < 110F * m_rScaleX	&&
        				y > 195F * m_rScaleY	&&
        				y < 245F * m_rScaleY	)
	        	{
	        		if (m_fFlying == false)
	        		{
	        			jumpButton.setImageResource(R.drawable.jump_d);
	        			m_bJumpBtnPress = true;
	        			m_fFlying = true;
	        			fly();
	        		}
	        	}
	        	else {
	        		
					if(m_bGameStop == false){
		        		m_fShoot = true;
					}
	        	}
	        	break;

	        // Lifting over left or right clears both movement flags and fire. Lifting over open
	        // space clears fire only while the game runs.
	        case MotionEvent.ACTION_UP: 
	        	x= event.getX();
	        	y= event.getY();
	        	
	        	if(	x > 0F				&&
        			x < 75F  * m_rScaleX	&&
        			y > 255F * m_rScaleY	&&
        			y < 305F * m_rScaleY
        		   )
	        	{
	        		m_bLBtnPress = false;
	        		m_bRBtnPress = false;
	            	m_fShoot = false;
        			leftButton.setImageResource(R.drawable.left_n);
        			leftButton.invalidate();
	        	}
	        	else if(	x > 75F  * m_rScaleX	&&
	        				x < 140F * m_rScaleX	&&
	        				y > 255F * m_rScaleY	&&
	        				y < 305F * m_rScaleY
	        			   )
	        	{
	        		m_bRBtnPress = false;
	        		m_bLBtnPress = false;
	            	m_fShoot = false;
        			rightButton.setImageResource(R.drawable.right_n);
        			rightButton.invalidate();
	        	}
	        	else if(	x > 35F  * m_rScaleX	&&
        				x < 110F * m_rScaleX	&&
        				y > 195F * m_rScaleY	&&
        				y < 245F * m_rScaleY	)
	        	{
	                // Lifting over the jump zone only clears the held flag; a jump already under
	                // way finishes its steps.
	                jumpButton.setImageResource(R.drawable.jump_n);
	                m_bJumpBtnPress = false;
	        	}
	        	else{
					if(m_bGameStop == false){
						m_fShoot = false;
					}
	        	}

	        	break;
	        }
        }
        else if(nPointCount > 1)
        {
        	switch (action)
        	{
			// Any extra finger going down rescans every pointer, not just the new one, so flags
			// for fingers already down are set again.
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN + (1 << MotionEvent.ACTION_POINTER_ID_SHIFT):
	        	for (int iCount=0; iCount<nPointCount; iCount++) 
	            {
	                xPos = event.getX(iCount);
	                yPos = event.getY(iCount);
	            	if(	xPos > 0F					&&
	            		xPos < 75F  * m_rScaleX		&&
	            		yPos > 255F * m_rScaleY		&&
	            		yPos < 305F * m_rScaleY
	            	   )
	            	{
	            		m_bLBtnPress = true;
	            		m_bRBtnPress = false;
	        			leftButton.setImageResource(R.drawable.left_d);
	        			leftButton.invalidate();
	        			m_pHero.m_nDirect = 2;
	            	}
	            	else if(	xPos > 75F  * m_rScaleX		&&
	            				xPos < 140F * m_rScaleX		&&
	            				yPos > 255F * m_rScaleY		&&
	            				yPos < 305F * m_rScaleY
	            			   )
	            	{
	            		m_bRBtnPress = true;
	            		m_bLBtnPress = false;
	        			rightButton.setImageResource(R.drawable.right_d);
	        			rightButton.invalidate();
	        			m_pHero.m_nDirect = 1;
	            	}
	            	else if(	xPos > 35F  * m_rScaleX		&&
            				xPos < 110F * m_rScaleX		&&
            				yPos > 195F * m_rScaleY		&&
            				yPos < 245F * m_rScaleY
	    				   )
	            	{
	            		if (m_fFlying == false)
	            		{
	            			jumpButton.setImageResource(R.drawable.jump_d);
	        				m_fFlying = true;
	            			fly();
	            			m_bJumpBtnPress = true;
	            		}
	            	}
	            	else {
						if(m_bGameStop == false){
		            		m_fShoot = true;
						}
	            	}
	            }
	            break;

	    		case MotionEvent.ACTION_POINTER_UP:
	    		case MotionEvent.ACTION_POINTER_UP + (1 << MotionEvent.ACTION_POINTER_ID_SHIFT):
		        	// the pointer index lives in the unmasked action
		        	int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		        	// Only the lifted pointer is tested, so only the flag of the zone it was over
		        	// is cleared.
		        	xPos = event.getX(index);
		        	yPos = event.getY(index);
		        	
		        	if(	xPos > 0F					&&
		        		xPos < 75F  * m_rScaleX		&&
		        		yPos > 255F * m_rScaleY		&&
		        		yPos < 305F * m_rScaleY
		        	   )
		        	{
	            		m_bLBtnPress = false;
            			leftButton.setImageResource(R.drawable.left_n);
            			leftButton.invalidate();
            			m_pHero.m_nDirect = 2;
		        	}
		        	else if(	xPos > 75F  * m_rScaleX		&&
		        				xPos < 140F * m_rScaleX		&&
		        				yPos > 255F * m_rScaleY		&&
		        				yPos < 305F * m_rScaleY
		        			   )
		        	{
		        		m_bRBtnPress = false;
            			rightButton.setImageResource(R.drawable.right_n);
            			rightButton.invalidate();
            			m_pHero.m_nDirect = 1;
		        	}
		        	else if(	xPos > 35F  * m_rScaleX		&&
            				xPos < 110F * m_rScaleX		&&
            				yPos > 195F * m_rScaleY		&&
            				yPos < 245F * m_rScaleY
	    				   )
		        	{
	                    jumpButton.setImageResource(R.drawable.jump_n);
	                    m_bJumpBtnPress = false;
		        	}
		        	else
		        	{
						if(m_bGameStop == false){
							m_fShoot = false;
						}
		        	}
	            break;
        	}
        }
        return super.onTouchEvent(event);
	}
	
	/**
	 * Restarting the timer resets the jump step. The 100 ms timer keeps running between jumps, but
	 * its FLYING messages only move the hero while m_fFlying is set. No new timer is made while
	 * m_pHero.m_bFlying is true.
	 */
	public void fly(){
		// Clears a step count left at 6 or more by a finished jump, so the next one starts at
		// g_ptFly[0].
		if (m_pHero.m_nFlyStep >= 6 )
			m_pHero.m_nFlyStep =0 ;

		if(m_pHero.m_bFlying == false)
		{
			if ( flyTimer != null )
			{
				flyTimer.cancel();
				flyTimer = null;
				m_pHero.m_nFlyStep =0 ;
			}
			// Fixed rate of 100 ms with no initial delay. Six steps make a jump last about 0.6 s,
			// plus one tick to end it.
			flyTimer = new Timer();
			flyTimer.scheduleAtFixedRate
			(
					new TimerTask(){
						public void run(){
							Message msg = new Message();
							msg.what = FLYING;
							myHandler.sendMessage(msg);
						}						
					},
					NO_DELAY,
					100
					);
		}

	}
		
	/**
	 * Replaces any run timer with a new one that posts RUNNING every 20 ms, 50 ticks a second.
	 * Each tick moves the bullets 7 base pixels, which is 350 base pixels a second.
	 */
	public void HeroMovingTimer() {
		if ( timer != null)
			timer.cancel();
		timer = null;
		// The animation restarts from frame 0 whenever the timer is replaced.
		m_pHero.m_nStep = 0 ;
		timer = new Timer();
		timer.scheduleAtFixedRate
		(
				new TimerTask(){
					public void run(){
						Message msg = new Message();
						msg.what = RUNNING;
						myHandler.sendMessage(msg);
					}						
				},
				NO_DELAY,
				20
				);
	}
	
	// handler message codes
	private final static int NO_DELAY = 0;
	/**
	 * Codes carried in Message.what and switched on in myHandler.handleMessage.
	 */
	private final static int FLYING = 3;	
	private final static int RUNNING = 1;
	private final static int LEFT_RUNNING = 2;
	private final static int MONSTER_RUNNING = 4;
	private final static int MONSTER_CREATE_BULLET = 6;
	/**
	 * Creates the monster timer only if none exists. It posts MONSTER_RUNNING every 40 ms after a
	 * 300 ms delay.
	 */
	public void MonsterPlay() {
		if ( monsterTimer == null )
		{
			m_pMonster.m_nFlyStep =0 ;
			m_pMonster.m_bFlying =true ;
			monsterTimer = new Timer();
			monsterTimer.scheduleAtFixedRate
			(
					new TimerTask(){
						public void run(){
							Message msg = new Message();
							msg.what = MONSTER_RUNNING;
							myHandler.sendMessage(msg);
						}						
					},
					300,
					40
					);
		}
	}
	
	/**
	 * Checks the level target first, then creates the monster fire timer if none exists. It posts
	 * MONSTER_CREATE_BULLET every 2 s after 300 ms.
	 */
	private void BulletPlay()
	{
		if(m_nKillMonsterNum >= m_nTargetMonsterNum[nLevelNumber])
			LevelUp( );
		if ( monsterBulletTimer == null )
		{
			monsterBulletTimer = new Timer();
			monsterBulletTimer.scheduleAtFixedRate
			(
					new TimerTask(){
						public void run(){
							Message msg = new Message();
							msg.what = MONSTER_CREATE_BULLET;
							myHandler.sendMessage(msg);
						}						
					},
					300,
					2000
					);
		}
	}

	

	
	/**
	 * Float mirrors of the sprite positions. m_rBackCenterX starts at 720 base pixels and falls as
	 * the background scrolls left. KillHero recomputes the hero center from sHeroLParam on each
	 * RUNNING tick.
	 */
	private float	m_rHeroCenterX;
	private float	m_rHeroCenterY;
	private float	m_rBackCenterX;
	private float	m_rMonsterCenterX;
	private	float	m_rMonsterCenterY;
	
	// moves the hero by dx, or scrolls the background (with monster and bonus) when the hero has to stay in place
	private void backGoTo(float dx)
	{
		// Where the hero and the background center would be if this step were applied.
		float heroTxBeforeMove = m_rHeroCenterX + dx;
		float backTxBeforeMove = m_rBackCenterX - dx;
		// The background center is x + 720 base pixels, so a center of -240 means x = -960. The
		// last 480-pixel third of the image then fills the screen, and scrolling right stops
		// there.
		float backGap = -240F * m_rScaleX;
		
		if (dx > 0)
		{
			// Once the background reaches its end, the hero walks instead of scrolling. Passing
			// 360 base pixels ends the level, and the hero stops moving.
			if( backTxBeforeMove <= backGap)
			{
				if(heroTxBeforeMove > 360F * m_rScaleX && m_bGameStop == false)
				{
					stopThread();
					m_bGameStop = true;

					LevelUp();
					return;
				}
				
				sHeroLParam.x	= 	(int) (sHeroLParam.x + dx);
				m_pHero.setLayoutParams(sHeroLParam);
				m_rHeroCenterX += dx;
				m_rBackCenterX -= dx;
				return;
			}
			// Moving right, the hero walks freely while his center stays between 50 and 120 base.
			// Past 120 it falls through to the scroll branch, so the world moves and he stays put.
			if(heroTxBeforeMove < (120F * m_rScaleX) && heroTxBeforeMove > (50F * m_rScaleX)){
				sHeroLParam.x	= 	(int) (sHeroLParam.x + dx);
				m_pHero.setLayoutParams(sHeroLParam);
				m_rHeroCenterX += dx;
				m_rBackCenterX -= dx;
				return;
			}
		} 
		else if( backTxBeforeMove >= (720F * m_rScaleX) && heroTxBeforeMove > (60F * m_rScaleX))
		{
			sHeroLParam.x	= 	(int) (sHeroLParam.x + dx);
            sHeroLParam.x = Math.max(sHeroLParam.x, 0 );
			m_pHero.setLayoutParams(sHeroLParam);
			m_rHeroCenterX += dx;
			m_rBackCenterX -= dx;
			return;
		}
		// Scrolls the background by -dx while its center stays within backGap and m_pHero.m_fx ×
		// 720 base. The monster and any bonus shift by the same -dx so they stay fixed to the
		// world.
		if( !(backTxBeforeMove > m_pHero.m_fx * 720F * m_rScaleX) &&
			!(backTxBeforeMove < backGap) )
		{
			sBackLParam.x	=	(int) (sBackLParam.x - dx);
			// Holds the background at x ≤ 0 and its center at 720 base or less, so the left edge
			// of the image is never pulled into view.
			sBackLParam.x = Math.min(sBackLParam.x, 0);

			m_rBackCenterX -= dx;
			m_rBackCenterX = Math.min(m_rBackCenterX, 720F * m_rScaleX);
			sMonsterLParam.x	= 	(int) (sMonsterLParam.x - dx);
			m_rMonsterCenterX -= dx;
			m_pMonster.setLayoutParams(sMonsterLParam);
			if (m_fCreateBonus )
			{
				sBonusLParam.x = (int) (sBonusLParam.x - dx);
				m_pBonusView.setLayoutParams(sBonusLParam);
				// the hero picks up the bonus once it scrolls past him
				if (sBonusLParam.x < m_rHeroCenterX)
				{
					// The bonus is parked off screen on pickup, so it cannot be collected twice.
					sBonusLParam.x = (int)(-100F * m_rScaleX);
					m_pBonusView.setVisibility(View.GONE);
					PlaySound(5);
					m_nScore += 50;
					DrawScore( m_nScore);
					// Type 0 refills life to 10. Types 1 to 3 give gun kind 0 to 2; for example,
					// type 3 gives kind 2, whose bullets take 3 life and kill a full-life monster
					// in one hit.
					switch (m_nBonusType)
					{
						case 0:
							m_nHeroLife = 10;
							DrawLife(m_nHeroLife );
							break;
						case 1:
						case 2:
						case 3:
							int nNewGunIdx = m_nBonusType -1;
							m_nHeroType = nNewGunIdx;
							m_pHero.m_nGunKind =  nNewGunIdx;
							break;
					}
					
					if (m_pBonusView != null){
						m_pBonusView.setVisibility(View.GONE);
					}
					m_fCreateBonus = false;
				}
			}
		}
		
	}
	
	/**
	 * Walks the monster left by dx. When its center would pass 0, it reappears at 500 base on the
	 * right.
	 */
	private void MoveMonsterToLeft(float dx){
		
		if ((m_rMonsterCenterX - dx) < (0F) )
		{
			m_rMonsterCenterX = 500F * m_rScaleX;
			sMonsterLParam.x = (int)(500F * m_rScaleX);
		}
		else{	
			sMonsterLParam.x	= 	(int) (sMonsterLParam.x - dx);
			m_pMonster.setLayoutParams(sMonsterLParam);
			m_rMonsterCenterX -= dx;	
		}
	}
	
	/**
	 * Runs once per RUNNING tick. It may fire a bullet, moves each hero bullet dx along its
	 * direction, and removes bullets that hit or leave the screen. Then it moves the monster
	 * bullets dx left and lets KillHero apply their hits.
	 */
	private void MoveBullet(float dx)
	{
		int		nDirection;
		if (m_aryHeroBullet != null)
		{  
			if (m_fShoot )
			{
				GenerateHeroBullet();
			}
			int		iSize;
			iSize = m_aryHeroBullet.size();
			// iSize is cut by hand on each removal, because the size was read before the loop.
			for(int i=0; i<iSize; i++)
			{
				nDirection = m_aryHeroBullet.get(i).m_nDirect;
				if( nDirection == 1)
				{
					(m_aryHeroBulletParams.get(i)).x	= 	(int) ((m_aryHeroBulletParams.get(i)).x + dx);
				} 
				else if( nDirection == 2)
				{
					(m_aryHeroBulletParams.get(i)).x	= 	(int) ((m_aryHeroBulletParams.get(i)).x - dx);
				}
				
				
					
				// The hit test runs on the new position before it is applied to the view.
				int nHitMonster = HitMonster(i);
					
				(m_aryHeroBullet.get(i)).setLayoutParams(m_aryHeroBulletParams.get(i));
				
				// The view, its params and the bullet are removed at the same index. The i-- then
				// revisits the element that moved into slot i.
				if(nHitMonster == 1	)
				{
					mMainLayout.removeView(m_aryHeroBullet.get(i));
					m_aryHeroBulletParams.remove(i);
					m_aryHeroBullet.remove(i);
					i--;
					iSize--;

					// A kill counts toward the level target, may drop a bonus at the monster's x,
					// and respawns a new monster at full life.
					if( m_nMonsterLife == 0)
					{
						m_pMonster.m_bDied = true;
						m_nKillMonsterNum++;
						GenerateBonus(sMonsterLParam.x);
						
						GenerateMonster();
						m_nMonsterLife = 3;
						m_pMonster.m_bDied = false;
					}
					// HitMonster added a point for the hit, so the digits are redrawn.
					DrawScore( m_nScore);
				}
				else if(m_aryHeroBulletParams.get(i).x < 0
						|| m_aryHeroBulletParams.get(i).x > 480F * m_rScaleX)
				{
					mMainLayout.removeView(m_aryHeroBullet.get(i));
					m_aryHeroBulletParams.remove(i);
					m_aryHeroBullet.remove(i);
					i--;
					iSize--;
				}
				else if(iSize <= 0)
					break;
				
			}
			// Monster bullets all fly left at the same speed as hero bullets. Those that pass x =
			// 0 are removed in KillHero.
			if (m_aryMonsterBullet != null)
			{  
				for(int i=0; i<m_aryMonsterBullet.size(); i++)
				{
				(m_aryMonsterBulletParams.get(i)).x	= 	(int) ((m_aryMonsterBulletParams.get(i)).x - dx);
				(m_aryMonsterBullet.get(i)).setLayoutParams(m_aryMonsterBulletParams.get(i));
				}
			}
			int		nDiedHero;
			nDiedHero = KillHero();

			// Death only stops play here and plays a sound. The next handler tick turns the stop
			// into GameOver.
			if (nDiedHero == 1)
			{
				PlaySound(1);
				m_bGameStop = true;
			}
		}
	}
	
	/**
	 * Picks the next monster type by level. Levels 0 and 1 are always type 0. Levels 2 and 3 take
	 * (int)(4 × random), 0 to 3, mod 2, giving 0,1,0,1, so both types are equally likely. From
	 * level 4, mod 3 gives 0,1,2,0, so type 0 comes half the time and types 1 and 2 a quarter
	 * each.
	 */
	private void GenerateMonster()
	{
		if (nLevelNumber == 0 || nLevelNumber == 1)
		{
			m_nMonsterType = 0;
		}
		else if (nLevelNumber == 2 || nLevelNumber == 3)
		{
			double		rKind = Math.random();
			int			nKind = (int)(4 * rKind);
			m_nMonsterType = nKind %2;
		}
		else if (nLevelNumber == 4 || nLevelNumber == 5)
		{
			double		rKind = Math.random();
			int			nKind = (int)	(4 * rKind);
			m_nMonsterType = nKind %3;
		}
		else
		{
			double rKind = Math.random();
			int	nKind = (int)	(4 * rKind);
			m_nMonsterType = nKind %3;
		}
		// Each new monster starts at the right edge with its gun matching its type, and its hit
		// count is reset.
		sMonsterLParam.x =(int) (500F * m_rScaleX);
		m_rMonsterCenterX = 500F * m_rScaleX;
		m_pMonster.setImageBitmap(monsterBmps[m_nMonsterType][0]);
		m_pMonster.m_nGunKind = m_nMonsterType;
		m_nHitHeroNum = 0;
	}

	/**
	 * Fires one monster bullet from the monster's x plus 15 pixels at 138 base height. It does
	 * nothing once the cap is reached or while the lists are null between levels.
	 */
	private void GenerateMonsterBullet()
	{
		if (m_pMonster == null)
			return;
		if (m_nMonsterBullet >= MAX_MONSTER_BULLET)
			return;
		int		nMonsterGunType = m_pMonster.m_nGunKind;
		if (m_aryMonsterBullet != null)
		{  
			AbsoluteLayout.LayoutParams	param;
			BulletView 	bullet;
			param	= new AbsoluteLayout.LayoutParams((int)(20F * m_rScaleX), (int)(6F * m_rScaleY), (int)(500F * m_rScaleX), (int)(138F * m_rScaleY));
			bullet = new BulletView(this);
			bullet.setBackgroundColor(Color.TRANSPARENT);
			param.x = sMonsterLParam.x + 15;
			bullet.setImageBitmap (bulletMonsterBmp[nMonsterGunType]);
			bullet.setLayoutParams(param);
			mMainLayout.addView(bullet);	
			m_aryMonsterBullet.add(bullet);

			m_aryMonsterBulletParams.add(param);			
			m_nMonsterBullet++;
			PlaySound(0);
		}
	}
	
	
	/**
	 * Drops a bonus on certain kill counts per level. It runs after m_nKillMonsterNum has been
	 * incremented, so the counts are 1-based; for example, on level 1 the second kill drops type 2
	 * (gun kind 1) and the eighth drops a life refill. Kills not listed drop nothing.
	 */
	private void GenerateBonus(int nXPos)
	{
		
		if (nLevelNumber == 0)
		{
			if (m_nKillMonsterNum == 6)
			{
				SetBonusKindOf(0, nXPos);
			}
		}
		else if (nLevelNumber == 1)
		{
			if (m_nKillMonsterNum == 2)
			{
				SetBonusKindOf(2, nXPos);
			}
			else if (m_nKillMonsterNum == 8)
			{
				SetBonusKindOf(0, nXPos);
			}
		}
		else if (nLevelNumber == 2 || nLevelNumber == 3)
		{
			if (m_nKillMonsterNum == 3)
			{
				SetBonusKindOf(3, nXPos);
			}
			else if (m_nKillMonsterNum == 8)
			{
				SetBonusKindOf(1, nXPos);
			}
			else if(m_nKillMonsterNum == 12 )
			{
				SetBonusKindOf(0, nXPos);
			}
		}
		else if (nLevelNumber == 4 || nLevelNumber == 5)
		{
			if (m_nKillMonsterNum == 4)
			{
				SetBonusKindOf(1, nXPos);
			}
			else if (m_nKillMonsterNum == 9)
			{
				SetBonusKindOf(3, nXPos);
			}
			else if(m_nKillMonsterNum == 13 )
			{
				SetBonusKindOf(0, nXPos);
			}
		}
		else if (nLevelNumber == 6 || nLevelNumber == 7)
		{
			if (m_nKillMonsterNum == 2)
			{
				SetBonusKindOf(3, nXPos);
			}
			else if (m_nKillMonsterNum == 7)
			{
				SetBonusKindOf(2, nXPos);
			}
			else if(m_nKillMonsterNum == 14 )
			{
				SetBonusKindOf(0, nXPos);
			}
		}
		else if (nLevelNumber == 8 || nLevelNumber == 9  )
		{
			if (m_nKillMonsterNum == 3)
			{
				SetBonusKindOf(0, nXPos);
			}
			else if (m_nKillMonsterNum == 10)
			{
				SetBonusKindOf(2, nXPos);
			}
			else if(m_nKillMonsterNum == 20 )
			{
				SetBonusKindOf(1, nXPos);
			}
		}
		else
		{
			// (int)(4 × random) is already 0 to 3, so the %= 4 leaves it unchanged. Any of the
			// four types can come up.
			if (m_nKillMonsterNum == 4 || m_nKillMonsterNum == 12 || m_nKillMonsterNum == 22)
			{
				double rKind = Math.random();
				int	nKindBonus = (int)	(4 * rKind);
				nKindBonus %= 4;
				SetBonusKindOf(nKindBonus, nXPos);
			}
		}
	}
	
	/**
	 * There is one bonus view, so a new bonus replaces any bonus still on screen, along with its
	 * type.
	 */
	private void SetBonusKindOf(int nBonusType, int nXPos)
	{
		if (m_pBonusView == null || sBonusLParam == null) return;
		sBonusLParam.x = nXPos;
		m_pBonusView.setLayoutParams(sBonusLParam);
		m_pBonusView.setImageBitmap(m_pBonusBmps[nBonusType]);
		m_nBonusType = nBonusType;
		m_fCreateBonus = true;
		m_pBonusView.setVisibility( View.VISIBLE );
	}
		
	/**
	 * Splits the score into four digits; for example, 1234 gives 1, 2, 3 and 4, and 50 gives 0, 0,
	 * 5 and 0. Scores above 9999 return before drawing, so the display keeps its last value.
	 */
	private void DrawScore(int nScore)
	{
		int		nIdx;
		nIdx = nScore / 1000;

		if (nScore > 9999)
		return;
			m_pRealScoreImg[0] = m_pNumBitmap[nIdx];
			nIdx = (nScore % 1000) / 100;
			m_pRealScoreImg[1] = m_pNumBitmap[nIdx];		
			nIdx = (nScore % 100) / 10;
			m_pRealScoreImg[2] = m_pNumBitmap[nIdx];		
			nIdx = nScore % 10;
			m_pRealScoreImg[3] = m_pNumBitmap[nIdx];		

			for (int i=0; i<4; i++)
			{
				m_pScoreView[i].setImageBitmap(m_pRealScoreImg[i]);
			}
	}
	
	/**
	 * Shows the first nLife pips and hides the rest. Zero or a negative life hides all ten, and 10
	 * or more shows all.
	 */
	private void DrawLife(int nLife)
	{
		for(int i=0; i<10; i++ )
		{
			if (i< nLife)
			{
				m_pBloodScoreView[i].setVisibility( View.VISIBLE );
			}
			else
			{
				m_pBloodScoreView[i].setVisibility(View.GONE ); 
			}
		}
	}
	
	/**
	 * Cancels only the 20 ms run timer. backGoTo calls it just before LevelUp, which stops the
	 * rest.
	 */
	private void stopThread()
	{ 	
			if ( timer != null )
			{
				timer.cancel();
				timer = null;
			}
			m_bGameStop = true;
	}
	
	/**
	 * Hero shots since the last reset, checked against MAX_HERO_BULLET_NUM in GenerateHeroBullet.
	 */
	private	int m_nHeroBullet;

	/**
	 * Returns 1 if hero bullet nIndex hits the monster, and then takes gun kind + 1 from the
	 * monster's life and adds one point. A right-flying bullet hits once its right edge reaches
	 * the monster's left x and its y is below the monster's top. A left-flying bullet must also
	 * lie within the monster's width.
	 */
	private int HitMonster(int nIndex)
	{
		int	nHit = 0;
		if(m_aryHeroBullet == null) 
		{
			nHit = 0;
		}
		else
		{
			int		nBulletType;
			nBulletType = m_aryHeroBullet.get(nIndex).m_nKind;
			int		nDirection;
			nDirection = m_aryHeroBullet.get(nIndex).m_nDirect;
			if ( nDirection == 1)
			{
				int		nBulletPos;
				nBulletPos = (m_aryHeroBulletParams.get(nIndex).x + m_aryHeroBulletParams.get(nIndex).width);
				if ( nBulletPos >= sMonsterLParam.x )
				{
					if( (m_aryHeroBulletParams.get(nIndex).y) > (sMonsterLParam.y) )
					{
						m_nHitHeroNum++;
						m_nScore++;
						m_nMonsterLife -= (nBulletType + 1);
						nHit = 1;
					}
				}
			} 
			else if	( nDirection == 2)
			{
				int		nBulletPos;
				nBulletPos = m_aryHeroBulletParams.get(nIndex).x;
				if ( nBulletPos <= sMonsterLParam.x + sMonsterLParam.width )
				{
					if( (m_aryHeroBulletParams.get(nIndex).y) > (sMonsterLParam.y) ) 
					{
						if ( nBulletPos >= sMonsterLParam.x )
						{
							// The hit bullet is moved off screen so no later test in this tick can
							// count it.
							m_aryHeroBulletParams.get(nIndex).x	= (int) (-100 * m_rScaleX);
							m_nHitHeroNum++;
							m_nScore++;
							m_nMonsterLife -= (nBulletType + 1);
							nHit = 1;
						}
					}
				}
			}
		}
		
		return nHit;
	}

	/**
	 * Returns 1 once the hero's life is 0 or less. Along the way it drops monster bullets that
	 * passed x = 0, and applies hits from bullets whose x lies between the hero's left edge and
	 * center and whose y is above the hero's bottom edge.
	 */
	private int KillHero()
	{
		int		nKill = 0;
		
		if(m_pHero == null) 
		{
			nKill = 0;
		}
		else
		{
			// Refreshes the center from the layout params, so the walking and jumping code need
			// not keep the float exact.
			m_rHeroCenterX = sHeroLParam.x + sHeroLParam.width / 2;
			m_rHeroCenterY = sHeroLParam.y + sHeroLParam.height / 2;
				
			if(m_aryMonsterBullet == null) 
			{
				nKill = 0;
			} 
			else
			{
				int nMonsterGun;
				int		iCount;
				iCount = m_aryMonsterBullet.size();
				int nMBulletPos;
				for( int i=0; i<iCount; i++)
				{
					nMonsterGun = m_aryMonsterBullet.get(i).m_nKind;
					nMBulletPos = m_aryMonsterBulletParams.get(i).x;
					
					if(nMBulletPos <= 0)
					{
						mMainLayout.removeView(m_aryMonsterBullet.get(i));
						m_aryMonsterBulletParams.remove(i);
						m_aryMonsterBullet.remove(i);
						i--;
						iCount--;
					}
					else if( nMBulletPos < m_rHeroCenterX	&&
							 nMBulletPos > sHeroLParam.x	&&
							 m_aryMonsterBulletParams.get(i).y < (sHeroLParam.y + sHeroLParam.height)		)
					{
						
						// Damage is gun kind + 1; for example, a kind-2 bullet takes 3 of the 10
						// life points.
						m_nHeroLife	-= (nMonsterGun + 1);

						mMainLayout.removeView(m_aryMonsterBullet.get(i));
						m_aryMonsterBulletParams.remove(i);
						m_aryMonsterBullet.remove(i);
						i--;
						iCount--;
						DrawLife(m_nHeroLife );
					}					
				}
				
				if(m_nHeroLife <= 0)
				{
					nKill = 1;
					m_pHero.m_bDied = true;
				}
			}
		}
		
		return nKill;
	}
	
	/**
	 * Tries to fire one bullet from the hero's front in the way he faces. It fires nothing if the
	 * last bullet is still too close, and it clears everything once the shot count reaches its
	 * cap.
	 */
	private void GenerateHeroBullet(){
		
		if (m_aryHeroBullet != null){
			int nGunType;
			nGunType = m_pHero.m_nGunKind;
			BulletView	bullet;
			AbsoluteLayout.LayoutParams	param;
			bullet = new BulletView(this);
			// The bullet is made off screen at -100 base, then placed once it is known to fire.
			param =
				new AbsoluteLayout.LayoutParams((int)(22 * m_rScaleX), (int)(6 * m_rScaleY), (int)(-100 * m_rScaleX), (int)(135 * m_rScaleY));
			bullet.setLayoutParams(param);
			bullet.setScaleType(ImageView.ScaleType.FIT_XY); 
			bullet.setBackgroundColor(Color.TRANSPARENT);					

			int nBulletCount = m_aryHeroBullet.size();
			if (nBulletCount > 0)
			{
				int		nDirection;
				nDirection = m_aryHeroBullet.get(nBulletCount -1).m_nDirect;
				int		nDistBullet;
				if ( nDirection == 1)
				{
					nDistBullet = m_aryHeroBulletParams.get(nBulletCount -1).x - sHeroLParam.x - sHeroLParam.width;
				} 
				else
					nDistBullet= m_aryHeroBulletParams.get(nBulletCount -1).x - sHeroLParam.x;
				// minimum gap to the previous bullet, smaller for stronger guns
				if (Math.abs(nDistBullet) < (500	/ (	4 - nGunType	) )* m_rScaleX)return;
			}
			// m_nHeroBullet counts shots since the last reset. At 1000 this call fires nothing,
			// takes the bullets in flight off the screen, empties both lists and starts the count
			// again.
			if (m_nHeroBullet < MAX_HERO_BULLET_NUM)
			{
				// A right-facing shot starts 35 pixels inside the hero's right edge, 30 base
				// pixels below his top.
				if(m_pHero.m_nDirect == 1){
					param.x = sHeroLParam.x+sHeroLParam.width-35;	
					param.y = (int) (sHeroLParam.y  + 30F * m_rScaleY);
					bullet.setImageBitmap(bulletHeroBmp[nGunType]);
					bullet.m_nDirect = m_pHero.m_nDirect;
					mMainLayout.addView(bullet);
					m_aryHeroBullet.add(bullet);
					m_aryHeroBulletParams.add(param);
					
					m_nHeroBullet++;
					PlaySound(2);
				}
				else if(m_pHero.m_nDirect == 2){
					// A left-facing shot starts 25 pixels in from the hero's left edge and uses
					// the left-flying image.
					param.x = sHeroLParam.x+25;	
					param.y = (int) (sHeroLParam.y+ 30F * m_rScaleY);
					bullet.setImageBitmap(bulletHeroBmp[nGunType+HERO_GUN_KIND]);
					bullet.m_nDirect = m_pHero.m_nDirect;
					mMainLayout.addView(bullet);
					m_aryHeroBullet.add(bullet);
					m_aryHeroBulletParams.add(param);
					m_nHeroBullet++;
					PlaySound(2);
				}
			}
			else
			{
				m_nHeroBullet = 0;
				for(int i = 0;i < m_aryHeroBullet.size();i++)
				{
					mMainLayout.removeView(m_aryHeroBullet.get(i));
				}
				m_aryHeroBullet.removeAll(m_aryHeroBullet);			
				m_aryHeroBulletParams.removeAll(m_aryHeroBulletParams);
			}
		}
	
	}
	

	/**
	 * Timers are cancelled first, and the messages they already posted are dropped, since the
	 * handler uses the views dropped below.
	 */
	@Override 
    protected void onDestroy() {
		if(monsterTimer != null)
			monsterTimer.cancel();
		monsterTimer = null;
		if(heroBulletTimer != null)
			heroBulletTimer.cancel();
		heroBulletTimer = null;
		
		if(monsterBulletTimer!=null)
			monsterBulletTimer.cancel();
		monsterBulletTimer = null;

		if (flyTimer !=null)
			flyTimer.cancel();
		flyTimer = null;

		if (timer !=null)
			timer.cancel();
		timer = null;
		myHandler.removeCallbacksAndMessages(null);
		// Released only after the handler's queue is cleared, so no queued tick can play a sound
		// afterwards.
		m_sound.release();


		
		sBonusLParam = null;
		m_pBonusBmps = null;
		m_pBonusView = null;
		m_pBloodBmp = null;
		m_pBloodBarBmp = null;
		m_pBonusView = null;
		sCharLParam = null;
		btnLevelUp = null;
		jumpButton = null;
		rightButton = null;
		leftButton = null;
		m_pBackView = null;

		m_pNumBitmap = null;
		m_pRealScoreImg = null;

		m_pHero = null;
		m_pMonster = null;
		
		sHeroLParam = null;
		sMonsterLParam = null;
		
		if(m_aryHeroBullet != null)
			m_aryHeroBullet.removeAll(m_aryHeroBullet);
		m_aryHeroBullet = null;
		if(m_aryHeroBulletParams != null)
			m_aryHeroBulletParams.removeAll(m_aryHeroBulletParams);
		m_aryHeroBulletParams = null;
		
		if(m_aryMonsterBullet != null)
			m_aryMonsterBullet.removeAll(m_aryMonsterBullet);
		m_aryMonsterBullet = null;
		if(m_aryMonsterBulletParams != null)
			m_aryMonsterBulletParams.removeAll(m_aryMonsterBulletParams);
		m_aryMonsterBulletParams = null;

        m_nMonsterBullet = 0;
        m_nHeroBullet = 0;
		super.onDestroy();
    }

	/**
	 * Every message first checks the kill target, so reaching it ends the level on whichever tick
	 * comes next. Otherwise it handles the tick's code only while play is not stopped.
	 */
	private Handler myHandler = new Handler() {  
		
		@Override
		public void handleMessage(Message msg) {
			// nLevelNumber stays in 0..9, within the ten targets.
			if (m_nKillMonsterNum >= m_nTargetMonsterNum[nLevelNumber] )
			{
				m_pHero.m_bDied = false;
				LevelUp();
			}
			else
			{
				// A stop that is not a pending level-up or success becomes a game over here, one tick
				// after MoveBullet set m_bGameStop.
				if (m_bGameStop && m_nGameState == 0)
					GameOver();
				if (!m_bGameStop){
					switch (msg.what){
					// the code HeroMovingTimer sends every 20 ms
					case RUNNING :
						// Bullets move on every tick, even while the hero stands still.
						MoveBullet(7 * m_rScaleX);
						if (m_bLBtnPress || m_bRBtnPress ){	
							// After the fourth frame, the step wraps to 0 and frame 0 is shown.
							if (m_pHero.m_nStep >= HERO_FRAMES){
								if (m_bRBtnPress){
									m_pHero.setImageBitmap(heroBmps[m_nHeroType][0]);
								} 
								else if (m_bLBtnPress)
								{
									m_pHero.setImageBitmap(LeftHeroBmps[m_nHeroType][0]);
								}
								m_pHero.m_nStep = 0;
							}
							if(m_bRBtnPress){
								m_pHero.m_bHeroMoveDirection	= true;
								m_pHero.setImageBitmap(heroBmps[m_nHeroType][m_pHero.m_nStep]);
								// Each tick moves by m_pHero.m_fSpeed / 4 base pixels, scaled,
								// through backGoTo. backGoTo decides whether the hero or the world
								// moves.
								backGoTo(m_pHero.m_fSpeed / 4F * m_rScaleX);
								
							}
							else 	if(m_bLBtnPress){
									m_pHero.m_bHeroMoveDirection	= false;
									m_pHero.setImageBitmap(LeftHeroBmps[m_nHeroType][m_pHero.m_nStep]);
									backGoTo(-m_pHero.m_fSpeed / 4F * m_rScaleX);
							}
							m_pHero.m_nStep++;
							}
						break;
					// Left-walk code: it animates and walks left, and when a cycle ends it cancels
					// the run timer unless the left button view reports it is pressed.
					case LEFT_RUNNING :
						if (m_pHero.m_nStep >= HERO_FRAMES){
							m_pHero.setImageBitmap(LeftHeroBmps[m_nHeroType][0]);
							m_bLBtnPress = leftButton.isPressed();
		
							if(m_bLBtnPress == false && timer != null)
							{
								timer.cancel();
								timer = null;
							}
							m_pHero.m_nStep = 0;
						}
						else{
							m_pHero.setImageBitmap(LeftHeroBmps[m_nHeroType][m_pHero.m_nStep]);
							m_pHero.m_nStep++;
							backGoTo(-m_pHero.m_fSpeed / 4F * m_rScaleX);
						}
						break;
					// Applies one g_ptFly step per 100 ms tick while a jump runs. After six steps,
					// a held jump zone starts another jump at once; otherwise the jump ends.
					case FLYING:
						if (m_fFlying){
							if (m_pHero.m_nFlyStep >= g_ptFly.length){
								m_pHero.m_nFlyStep = 0;
								if (m_bJumpBtnPress){
									m_pHero.m_bFlying = true;
									m_fFlying = true;
								}
								else{
									m_pHero.m_bFlying = false;
									m_fFlying = false;
								}
							}
							else
							{
								float	nX = m_rHeroCenterX;
								if( m_bRBtnPress){
									// With right held, each step also moves 5 base pixels right.
									// The three 30-pixel rises and three 30-pixel falls cancel
									// out, so the hero lands at the height he started from.
									sHeroLParam.x += (int) (g_ptFly[m_pHero.m_nFlyStep][0] * m_rScaleX);
									sHeroLParam.y -= (int) (g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY);
						    		m_pHero.setLayoutParams(sHeroLParam);	
									m_rHeroCenterX 	+= g_ptFly[m_pHero.m_nFlyStep][0] * m_rScaleX;
									m_rHeroCenterY 	-= g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY;
									
								}
								else	if (m_bLBtnPress ){	
									sHeroLParam.x -= (int) (g_ptFly[m_pHero.m_nFlyStep][0] * m_rScaleX);
									sHeroLParam.y -= (int) (g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY);
						    		m_pHero.setLayoutParams(sHeroLParam);	
									m_rHeroCenterX 	-= g_ptFly[m_pHero.m_nFlyStep][0] * m_rScaleX;
									m_rHeroCenterY 	-= g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY;
								}
								else{
									sHeroLParam.y = (int) (sHeroLParam.y - g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY);
									m_pHero.setLayoutParams(sHeroLParam);	
									m_rHeroCenterY 	-= g_ptFly[m_pHero.m_nFlyStep][1] * m_rScaleY;
								}
								
								m_pHero.m_nFlyStep++;
								// Keeps the hero within the 480-pixel base screen after the
								// sideways part of the step.
								if ((sHeroLParam.x+sHeroLParam.width) > (480F*m_rScaleX) )
								{
									sHeroLParam.x = (int) ((480F * m_rScaleX) - sHeroLParam.width);
									m_pHero.setLayoutParams(sHeroLParam);	
									m_rHeroCenterX = (480F * m_rScaleX) - sHeroLParam.width / 2;
								}
								else if ((sHeroLParam.x) < 0)
								{
									sHeroLParam.x = 0;
									m_pHero.setLayoutParams(sHeroLParam);	
									m_rHeroCenterX = 0 + sHeroLParam.width / 2;
								}
								// Passes the sideways change on to backGoTo, so a jump also
								// scrolls the background and can reach the level exit.
								backGoTo(m_rHeroCenterX - nX);
								
								}
							}
						break;
					// On each 40 ms tick the monster shows frames 0 to 3 and steps left. Every
					// fifth tick only resets the animation, so it moves on four ticks out of five.
					case MONSTER_RUNNING :
						if (m_pMonster != null){
							if (m_pMonster.m_nStep >= MONSTER_FRAME){
								m_pMonster.setImageBitmap(monsterBmps[m_nMonsterType][0]);
								m_pMonster.m_nStep = 0;
							}
							else{
								m_pMonster.setImageBitmap(monsterBmps[m_nMonsterType][m_pMonster.m_nStep]);
								m_pMonster.m_nStep++;
								MoveMonsterToLeft(m_pMonster.m_fSpeed / 4F * m_rScaleX);
							}
						}
						break;
					case MONSTER_CREATE_BULLET:
						GenerateMonsterBullet();
						break;
					}
				}
			}
		}
	};
	
	/**
	 * These AdListener callbacks do nothing. The listener SetupAds attaches does the logging.
	 */
	@Override
	public void onFailedToReceiveAd(AdView adView) {
		
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView adView) {
		
	}

	@Override
	public void onReceiveAd(AdView adView) {
		
	}

	@Override
	public void onReceiveRefreshedAd(AdView adView) {
		
	}

	/**
	 * Logs each ad event under the tag "AdListener", then lets SimpleAdListener handle it.
	 */
	private class PaulViewListener extends SimpleAdListener	{
		@Override
		public void onFailedToReceiveAd(AdView adView) {
			Log.d("AdListener", "onFailedToReceiveAd: "+ adView.toString() );
			super.onFailedToReceiveAd(adView);
		}

		@Override
		public void onFailedToReceiveRefreshedAd(AdView adView) {
			Log.d("AdListener", "onFailedToReceiveRefreshedAd: " + adView.toString());
			super.onFailedToReceiveRefreshedAd(adView);
		}

		@Override
		public void onReceiveAd(AdView adView) {
			Log.d("AdListener", "onReceiveAd: " + adView.toString());
			super.onReceiveAd(adView);
		}

		@Override
		public void onReceiveRefreshedAd(AdView adView) {
			Log.d("AdListener", "onReceiveRefreshedAd: " + adView.toString());
			super.onReceiveRefreshedAd(adView);
		}
		
	}	
	
	
}
