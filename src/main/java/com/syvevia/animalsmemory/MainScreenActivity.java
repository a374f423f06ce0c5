/*
 * Runs a card-matching memory game in one Android activity. A custom view draws three pages in an
 * 800x1280 design space and turns taps into flags. A background thread wakes about every 40 ms to
 * run page changes, card reveal animations, scoring and the countdown. displayState picks the page
 * for both the view and the thread; it moves from 0 to 1 to 2, and from 2 back to 1. Cards,
 * counters and score are plain fields shared by the UI thread and the game thread, and only the
 * game-page draw, game-page taps and the level reload hold the activity's monitor.
 */
package com.syvevia.animalsmemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

//---------------------------------------------------------------------------------------------------
//--------------------------------- MAIN ACTIVITY ---------------------------------------------------
//---------------------------------------------------------------------------------------------------
public class MainScreenActivity extends Activity {	
	
	//--------------------------------------------------------------------------------------------------------	
	private CustomSoundPlayer customPlayer;	
	private CustomView myView; 				//View to be added to a frame
	private FrameLayout Frmlayout;
	
	// handlers that show the dialogs on the UI thread
	private Handler mHandler;
	/**
	 * mHandler shows the level-complete dialog and mHandler2 the time-up dialog; each
	 * handleMessage ignores the message contents and only calls show.
	 */
	private Handler mHandler2;
	private Thread backgroundThread;
	/**
	 * Loop condition for Task.run; once onDestroy clears it, the thread exits after finishing its
	 * current sleep and pass.
	 */
	private boolean keepThreadRunning;

	String[] strings_CategoryNames = {"","Category 1: Technology","Category 2: Games","Category 3: Food & Drinks","Category 4: Manufacturing","Category 5: Media"};
	
	/**
	 * Each level uses a consecutive block of this table, as long as the pair count. Easy uses 10
	 * blocks of 3, medium 5 of 6 and hard 3 of 10, so every difficulty covers all 30 entries.
	 */
	int[] imageNumber_Animals = {R.drawable.animal_1, R.drawable.animal_2, R.drawable.animal_3, R.drawable.animal_4, R.drawable.animal_5,
							  R.drawable.animal_6, R.drawable.animal_7, R.drawable.animal_8, R.drawable.animal_9, R.drawable.animal_10,
							  R.drawable.animal_11, R.drawable.animal_12, R.drawable.animal_13, R.drawable.animal_14, R.drawable.animal_15,
							  R.drawable.animal_16, R.drawable.animal_17, R.drawable.animal_18, R.drawable.animal_19, R.drawable.animal_20,
							  R.drawable.animal_21, R.drawable.animal_22, R.drawable.animal_23, R.drawable.animal_24, R.drawable.animal_25,
							  R.drawable.animal_26, R.drawable.animal_27, R.drawable.animal_28, R.drawable.animal_29, R.drawable.animal_30};

	
	/**
	 * Per-slot card state, indexed like listOfRectangles. 0 means never turned and is drawn with
	 * the question card. 1 to 999 means shown before and is drawn with the plain back. 1000 or
	 * more marks a matched card that stays face up and takes no taps. onDraw adds one for each
	 * draw of a finished reveal, so the value counts draws, not taps. Size 20 fits the largest
	 * grid, 5 by 4 on hard.
	 */
	int[] imageRectExcludeIndices = new int[20]; 
	
	/**
	 * Slot indexes of this turn's two taps; firstImageIndex and secondImageIndex hold the matching
	 * imageDisplayIndices values, i.e. positions in listOfBitmaps.
	 */
	private int firstClickIndex;
	private int secondClickIndex;
	private int firstImageIndex;
	private int secondImageIndex;
	/**
	 * Both this and refreshScreenCounter are tick counts that the game thread raises by one per
	 * pass, up to 100. This one times page changes: bitmaps load at tick 1 and the page switches
	 * at tick 10, or at tick 5 when going home. The other times how long a turned pair stays up.
	 */
	private int screenRefreshCounter;
	private Bitmap bitmapBackground;
	private Bitmap hourGlassBitmap;
	private Bitmap enterButton_1;					
	private Resources res;
	private Rect enterButtonRect;
	private Rect homeButtonRect;
	private int attempts;
	private int score;
	/**
	 * onDraw shows an interstitial and resets this once it exceeds 1.
	 */
	private int consecutiveMapClicksCounter;
	/**
	 * Shared by the setup and game pages; on the game page the second press goes home and resets
	 * it.
	 */
	private int backButtonPressedCounter;
	/**
	 * Selects pair count, grid, time limit, animation size and number of levels.
	 */
	private int difficultyLevel;
	private int totalNumberOfLevels;
	public int refreshScreenCounter;	
	/**
	 * Cards tapped this turn: 0, 1 or 2. Game taps are accepted only below 2, and the thread sets
	 * it back to 0 when it resolves the pair.
	 */
	private int clickAttemptsCounter; 
	private int currentGameLevel;
	/**
	 * Ticks since the latest card tap. At 1 to 6 the reveal rectangle grows; above 6, onDraw draws
	 * the card in its full slot.
	 */
	private int animationCounter;		
	private int displayState;   // 0 - main/intro screen, 1 - setup screen, 2 - running game screen.	
	/**
	 * Set to 3, 6 or 10 by loadNextCardBitmaps and lowered by one per match; at 0, onDraw asks for
	 * the level-complete dialog.
	 */
	private int levelScoreRemaining;
	/**
	 * A reveal starts inset by animFactorMax and loses animationStepSize per tick for six ticks.
	 * On easy the inset goes 86 at tick 1 down to 16 at tick 6; on hard it goes 43 down to 8.
	 */
	private int animationStepSize;
	private int animFactorMax;
	private int animationScaleFactor;
	/**
	 * Changed only by updateScore.
	 */
	private int nCarIconsFound;
	/**
	 * Copied from the second card's imageRectExcludeIndices entry at its tap; it is the score
	 * penalty when the pair does not match.
	 */
	private int decrementCoefficient;
	/**
	 * Set by onDraw when a second reveal finishes, then read and cleared by the game thread when
	 * it resolves the turn.
	 */
	public boolean bDecrementScore;
	public boolean bIncrementScore;
	/**
	 * The game thread sets it on each animation tick, and onDraw draws the tapped face into it
	 * until animationCounter passes 6.
	 */
	private RectF animationRect;
	private float left;
	private float top;
	
	private float bottom;
	private float right;
	/**
	 * True between onResume and onPause. It gates only the countdown; animations and page changes
	 * keep running.
	 */
	private boolean backgroundThreadProcessing;
	private Vibrator vibrate_event;
	
	/**
	 * Slot rectangles in design coordinates, rebuilt when a difficulty is chosen: 6, 12 or 20
	 * entries.
	 */
	private ArrayList<RectF> listOfRectangles;
	/**
	 * Maps a slot to a listOfBitmaps index. Each index appears twice and the order is shuffled.
	 */
	private ArrayList<Integer> imageDisplayIndices;	
	private ArrayList<Bitmap> listOfBitmaps;
	/**
	 * On the game page these hold the plain and question card backs. On the setup page the same
	 * fields hold the medium and hard buttons, and enterButton_1 holds the easy button.
	 */
	private Bitmap cardBitmap;
	private Bitmap cardBitmapQuestion;
		
	// used for game display
	private String sScore;
	private String sAttempts;
	/**
	 * The countdown is kept in chars. mSec counts 40 ms ticks, and 25 of them make one second.
	 */
	private char minutes;
	private char seconds;
	private char mSec;	
	String sTime;
	
	//sound stuff
	private AudioManager am;
	/**
	 * The music stream volume as AudioManager reports it; the sound player passes it to
	 * SoundPool.play as both the left and right volume.
	 */
	private float volume_level;
	
	/**
	 * A tap on page 0 or 1 sets it to start that page's transition. While set, further taps on
	 * those pages are ignored, until the game thread clears it.
	 */
	public boolean bEnterButtonClicked;
	/**
	 * Starts the return from the game page to setup. It is set by the home button, a second back
	 * press or the Main Menu button.
	 */
	public boolean bHomeButtonClicked;
	/**
	 * These three are set by dialog buttons on the UI thread; the game thread reads them only
	 * while bDialogInProgress is true.
	 */
	protected boolean bStartNextLevel;
	/**
	 * True from the moment a dialog is requested until the thread has handled the button; while
	 * true, the countdown stops.
	 */
	protected boolean bDialogInProgress;
	protected boolean bRestartSameLevel;
	protected boolean bGoToMainMenu;
	
	private Bitmap homeButtonBitmap;
	/**
	 * Set to 2 on a match. onDraw spends one unit for each matched card of that pair it skips, so
	 * the pair vanishes for one draw pass before it shows face up. While it is above 0, the
	 * timer's per-second redraw is skipped.
	 */
	public int showIncrementedScoreAgain;
	
	public boolean bBackButtonPressed;
	
	private InterstitialAd interstitial;
	/**
	 * One request object, reused for every interstitial load.
	 */
	AdRequest adRequestInterstitial;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);	
        		        
        // The layout must be set before findViewById can find the ad view and the frame.
        setContentView(R.layout.activity_main_screen);	 
    
		//Set the banner adds AdView object
	    AdView mAdView = findViewById(R.id.adView_FlagsPuzzle);
		   //Create an ad request.
		   AdRequest adRequest = new AdRequest.Builder().build();
	
		   //Start loading the ad.
		   mAdView.loadAd(adRequest);
		   
		   //Create the interstitial ad 
		   interstitial = new InterstitialAd(MainScreenActivity.this);
		      interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		   
		      // The interstitial is only configured here; its first load starts in onResume.
		      adRequestInterstitial = new AdRequest.Builder().build();
	        
	   // Get the dimension of the display in pixels
	   DisplayMetrics metrics = new DisplayMetrics();
	   getWindowManager().getDefaultDisplay().getMetrics(metrics);		 
	    
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
	
		// Initial volume; onKeyDown reads it again on volume keys.
		volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			
		// create new array lists to be used
		listOfRectangles  = new ArrayList<RectF>();
		imageDisplayIndices = new ArrayList<Integer>();
		listOfBitmaps = new ArrayList<Bitmap>();
	
		// Design-space bounds, matched against taps that onTouchEvent has already scaled. Enter
		// covers x 225 to 570 and y 530 to 870. Home covers x 710 to 795 and y 1150 to 1250.
		enterButtonRect = new Rect(225, 530, 570, 870);
		homeButtonRect = new Rect(710, 1150, 795, 1250);	
		
		animationRect = new RectF(0,1,0,2);
		res = getResources();	
		
	    // Stays 3 until a setup-page tap changes it.
	    difficultyLevel = 3; //defaults to level 3
	    totalNumberOfLevels = 1; //this changes when the difficulty level changes between 1 - 3
	    
	    displayState = 0; //defaults to the initial game welcoming screen.	    
			
		// Created before the view, because view taps play its sounds.
		customPlayer = new CustomSoundPlayer(this);		
	
		myView = new CustomView(this); //This variable has to be declared globally, so that it can be accessed by the game thread.
			
		Frmlayout = findViewById(R.id.frameLayout2);
		
		Frmlayout.addView(myView);
		
		//Start the game loop thread.
		backgroundThread = new Thread(new Task());	
		// Set before start(), so the loop's first check passes.
		keepThreadRunning = true;
		screenRefreshCounter = 0;
		backgroundThread.start();
		
		//Set the number of attempts to zero at the start of the game.
		attempts = 0;
		score = 0;
		sAttempts = "  0";
	    sScore = "0";
		
		sScore = "  "+ score;
	    clickAttemptsCounter = 0;    
	    refreshScreenCounter = 0;	   
	    
	    bEnterButtonClicked = false;	       
		bHomeButtonClicked = false; 
		bDialogInProgress = false;
		
		// Both dialogs are built once and reused. Because they cannot be cancelled, the user must
		// press a button, and that button is what lets the game thread clear bDialogInProgress.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainScreenActivity.this);		
		builder.setCancelable(false);
		builder.setTitle("Level Complete!");
		builder.setInverseBackgroundForced(true);  // forces the dialog to be rendered with an inverting background theme
		// The game thread sees this flag on its next tick, advances the level and reloads cards;
		// the ad is shown meanwhile.
		builder.setPositiveButton("Next Level", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {				    
				    bStartNextLevel = true;				    
					showInterstitialAd();
					dialog.dismiss();	
			   }		   
			});
		
		// Replay reloads the same level through loadNextCardBitmaps, which also resets the timer
		// and tries.
		builder.setNegativeButton("Replay", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {				    
				    bRestartSameLevel = true;				    
					showInterstitialAd();
					dialog.dismiss();
			   }		   
			});
		
		final AlertDialog alert = builder.create();
		// Created on the UI thread, so show() runs there even though the game thread sends
		// mHandler2's messages.
		mHandler = new Handler() {
			@Override 
			public void handleMessage(Message msg)
			{			
				alert.show();
			}		
		};
		
		AlertDialog.Builder builder2 = new AlertDialog.Builder(MainScreenActivity.this);		
		builder2.setCancelable(false);
		builder2.setTitle("Your time is finished!.");
		builder2.setInverseBackgroundForced(true);  					// forces the dialog to be rendered with an inverting background theme
		// Main Menu routes through bHomeButtonClicked in the game thread and ends on the setup
		// page.
		builder2.setPositiveButton("Main Menu", new DialogInterface.OnClickListener() {
			
					public void onClick(DialogInterface dialog, int which) {				    
					    					    
						bGoToMainMenu = true;
						showInterstitialAd();
					    dialog.dismiss();					    	
					}
				});
		
		builder2.setNegativeButton("Replay", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {				    			    
				    bRestartSameLevel = true;				    
					showInterstitialAd();
					dialog.dismiss();
			   }		   
			});
			
		final AlertDialog alert2 = builder2.create();
		mHandler2 = new Handler() {
			@Override 
			public void handleMessage(Message msg) {				
				alert2.show();
			}		
		};
		
		consecutiveMapClicksCounter = 0;
		backButtonPressedCounter = 0;
	
		vibrate_event = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE); 
    }        
   //---------------------------------------------------------------------------------------------------
   @Override
	protected void onResume() {
		super.onResume();
		// Lets the countdown run again and starts loading an interstitial for a later
		// showInterstitialAd.
		backgroundThreadProcessing = true;
		
		
		//Start loading the ad in the background.
		interstitial.loadAd(adRequestInterstitial);
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Ends the game loop after its current pass and frees the loaded sounds.
		keepThreadRunning = false;
		customPlayer.soundPool.release();
	}
    
    //---------------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();	
		// Only the countdown pauses; the game thread keeps running.
		backgroundThreadProcessing = false;
		
	}
    //---------------------------------------------------------------------------------------------------    
    public void showInterstitialAd() {
		
		//Show the ad if it is loaded, otherwise request a new one.
		if(interstitial.isLoaded())
		   interstitial.show();
	   else
	       interstitial.loadAd(adRequestInterstitial);
	    
    }	
    //---------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // On the game page the first back press only shows an interstitial and is consumed. The
        // second press starts the same home sequence as the home button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
		    
        	if(displayState == 2)
        	{
        		backButtonPressedCounter++;
	    		 
	    		 if((backButtonPressedCounter < 2))
	    		 {
	    			 showInterstitialAd();
	    			 
	    			 return true; 
	    		 }		    		
	    		 else
	    		 {
	    			 backButtonPressedCounter = 0;		    			
	    			 bHomeButtonClicked = true;					
	    			 screenRefreshCounter = 0;		    		    				
	    			 return true;	
	    		 }
        	}
        	else if(displayState == 1)
        	{
        		 // On the setup page the press is not consumed; after any ad it falls through to
        		 // the default handling below.
        		 backButtonPressedCounter++;
	    		 
	    		 if(backButtonPressedCounter < 2)
	    		 {
	    			 showInterstitialAd();
	    		 }		    		
	    		 else
	    		 {
	    			 backButtonPressedCounter = 0;		    			
	    		 }
        	}       	
		}
        	
        // Volume up        
	    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
	    	// Read again so later sounds play at the new level.
	    	volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);		    	    
	    }
	    
	    // Volume down   
	    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
	    	volume_level = am.getStreamVolume(AudioManager.STREAM_MUSIC);		    			   
	    }
	    
	    // Keys not consumed above, including back on the landing and setup pages, get the default
	    // Activity handling.
	    return super.onKeyDown(keyCode, event);
    }
    //---------------------------------------------------------------------------- 
    private void updateScore()
    {
    	// Counts up by 10 and wraps once past 30: 0, 10, 20, 30, then 0.
    	nCarIconsFound += 10;
    	
    	if(nCarIconsFound > 30)
    	{
    		nCarIconsFound = 0;
    	}
    }
    //----------------------------------------------------------------------
    private void setTimeLimits(int difficulty)
    {
    	// sTime is preset so the first draw shows the full limit. For a difficulty outside 1 to 3,
    	// the fields keep their old values.
    	if(difficulty == 1)
		{
			minutes = 0;
			seconds = 30;
			mSec = 0;			
			sTime = "00:30";
		}
		else if(difficulty == 2)
		{
			minutes = 1;
			seconds = 0;
			mSec = 0;		
			sTime = "01:00";
		}
		else if(difficulty == 3)
		{
			minutes = 1;
			seconds = 20;	
			mSec = 0;		
			sTime = "01:20";
		} 
    }
    
    //----------------------------------------------------------------------
    // Synchronized, as are the game page's draw and taps: the game thread refills the lists they index.
    private synchronized void loadNextCardBitmaps()
    {
    	// The game thread calls this when a difficulty is chosen and after Next Level or Replay,
    	// so each level starts with a fresh turn, time limit and try count.
    	clickAttemptsCounter = 0;
    	firstClickIndex = 0;
	    secondClickIndex = 0;
	  
	    setTimeLimits(difficultyLevel);
	    attempts = 0;
	    sAttempts = "  0";
		listOfBitmaps.clear();
		imageDisplayIndices.clear();
	
    	if((difficultyLevel == 1)) // Easy
    	{
    		levelScoreRemaining = 3;
    		int k=0;
    		
    		// If currentGameLevel is not below totalNumberOfLevels, both lists stay empty. The
    		// exclusion entries then keep their old values.
    		if(currentGameLevel < totalNumberOfLevels) // 3 pairs
    		{
	    		for(int i=0; i<3; i++)
	    		{
	    			listOfBitmaps.add(BitmapFactory.decodeResource(res, imageNumber_Animals[(currentGameLevel*3)+i]));
	    			imageDisplayIndices.add(i);
	    			imageDisplayIndices.add(i);  //Has to be added twice, so each bitmap can be used as a pair.
	    			
	    			// Two entries per pair reset slots 0 to 2n-1 to unturned. n pairs fill exactly
	    			// 2n slots, one for each rectangle of the grid.
	    			imageRectExcludeIndices[k++] = 0;
	    			imageRectExcludeIndices[k++] = 0;
	    		}
    		}
    		 
    	}
    	else if(difficultyLevel == 2)  // Medium
    	{
    		levelScoreRemaining = 6;
    		
    		int k=0;
    		
    		if(currentGameLevel < totalNumberOfLevels) //6 pairs
    		{
	    		for(int i=0; i<6; i++)
	    		{
	    			// Level 2 decodes entries 12 to 17. With 5 levels here, the last block is
	    			// level 4, entries 24 to 29.
	    			listOfBitmaps.add(BitmapFactory.decodeResource(res, imageNumber_Animals[(currentGameLevel*6)+i]));
	    			imageDisplayIndices.add(i);
	    			imageDisplayIndices.add(i);
					  
	    			imageRectExcludeIndices[k++] = 0;
	    			imageRectExcludeIndices[k++] = 0;		    				
	    		}
    		} 
    	}
    	else if(difficultyLevel == 3) // Hard
    	{
    		levelScoreRemaining = 10;
    		int k=0;
    		
    		if(currentGameLevel < totalNumberOfLevels) //10 pairs
    		{
	    		for(int i=0; i<10; i++)
	    		{
	    			listOfBitmaps.add(BitmapFactory.decodeResource(res, imageNumber_Animals[(currentGameLevel*10)+i]));
	    			imageDisplayIndices.add(i);
	    			imageDisplayIndices.add(i);
	    			
	    			imageRectExcludeIndices[k++] = 0;
	    			imageRectExcludeIndices[k++] = 0;
	    			
	    		}
    		} 
    	}
    	
    	//important to shuffle many time, so the images get mixed up.
    	Collections.shuffle(imageDisplayIndices);
    	Collections.shuffle(imageDisplayIndices);
    	Collections.shuffle(imageDisplayIndices);
    }
    
	//--------------------------------- END ------------------------------------------------------------	
	
	//---------------------------------------------------------------------------------------------------
	//-------------------------------- MAIN VIEW CLASS ------------------------------------------------------
	//---------------------------------------------------------------------------------------------------   
    class CustomView extends View
    { 	
    	/**
    	 * Draws the page selected by displayState and turns touches into field changes for the
    	 * game thread. All drawing and hit tests use the 800x1280 design space scaled to the view
    	 * size.
    	 */
    	ArrayList<Point> pointsArray = new ArrayList<Point>();
    	Paint strokePaint;
    	Paint fillPaint; 
    	Paint textPaint;
    	
    	/**
    	 * Computed on pages 0 and 1 and reused on page 2, which is only reached through page 1.
    	 */
    	private float scale_X;
    	private float scale_Y;
    	
    	//---------------------------------------------------------------------------
    	//constructor
    	public CustomView(Context context) {
			
    		super(context);  
    		
    		strokePaint = new Paint(); 	
    		strokePaint.setAntiAlias(true);
    		strokePaint.setFilterBitmap(true);
    		strokePaint.setColor(Color.WHITE);
    		strokePaint.setStrokeWidth(4.0f);
    		strokePaint.setStyle(Paint.Style.STROKE);
    		strokePaint.setStrokeJoin(Paint.Join.ROUND);  
    		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);	
    		strokePaint.setAlpha(255);
    		
    		fillPaint = new Paint(); 	
    		fillPaint.setAntiAlias(true);
    		fillPaint.setFilterBitmap(true);
    		fillPaint.setColor(Color.BLACK);
    		fillPaint.setStrokeWidth(4.0f);
    		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    		fillPaint.setStrokeJoin(Paint.Join.ROUND);  
    		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);	
    		// With alpha 190, card backs drawn with fillPaint are partly transparent.
    		fillPaint.setAlpha(190);	
    		
    		textPaint = new Paint(); 	//Use to draw the time/score information
    		textPaint.setAntiAlias(true);
    		textPaint.setFilterBitmap(true);
    		textPaint.setColor(Color.BLACK);
    		textPaint.setStrokeWidth(2.0f);
    		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    		textPaint.setStrokeJoin(Paint.Join.ROUND);  
    		textPaint.setTextSize(36);
    		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    		textPaint.setAlpha(255);	
    		
    		//If the build version is 11 or above then enable this line.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 		    	
    			setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
    		
    		// The game thread later replaces these fields with each page's art, so what a page
    		// draws depends on the last page transition.
    		bitmapBackground = BitmapFactory.decodeResource(res, R.drawable.landing_page_memory);			    		
    		enterButton_1 = BitmapFactory.decodeResource(res, R.drawable.enter_button_1);					
    		homeButtonBitmap = BitmapFactory.decodeResource(res, R.drawable.home_icon);	    	
    		hourGlassBitmap = BitmapFactory.decodeResource(res, R.drawable.hour_glass);		    		    		
    		cardBitmap = BitmapFactory.decodeResource(res, R.drawable.flags_front);	
    		cardBitmapQuestion = BitmapFactory.decodeResource(res, R.drawable.flags_front_question);
    				
		}
    	//---------------------------------------------------------------------------
    	   
		@Override
		protected void onDraw(Canvas canvas) {
						
			super.onDraw(canvas);
			switch(displayState){
			//----------------------------------------------------------------------------------------------------
			  
				case 0: //LANDING PAGE
				{
					//---------------------------------------------------------------------------------
					scale_X = this.getWidth()/ 800.0f;
					scale_Y = this.getHeight()/ 1280.0f;
					canvas.save();
					canvas.scale(scale_X, scale_Y);
					//---------------------------------------------------------------------------------
					canvas.drawBitmap(bitmapBackground, 0,0, strokePaint);
						
					// Drawn while the thread counts the 10 ticks before it changes page.
					if(bEnterButtonClicked)	
					{	
						canvas.drawBitmap(enterButton_1, 235,451, strokePaint);
					}				
					//---------------------------------------------------------------------------------
					canvas.restore();
					//---------------------------------------------------------------------------------
					break;
				}
				//---------------------------------------------------------------------------------
				
				case 1:   //MIDDLE PAGE -- DIFFICULTY LEVEL SELECTION
				{
					//---------------------------------------------------------------------------------
					scale_X = this.getWidth()/ 800.0f;
					scale_Y = this.getHeight()/ 1280.0f;
					canvas.save();
					canvas.scale(scale_X, scale_Y);
					//---------------------------------------------------------------------------------
					canvas.drawBitmap(bitmapBackground, 0,0, strokePaint);

					// Marks the chosen level by redrawing its button over that button's band.
					if(bEnterButtonClicked)	
					{
						if(difficultyLevel == 1)
							canvas.drawBitmap(enterButton_1, 207,450, strokePaint);
						else if((difficultyLevel == 2))		
							canvas.drawBitmap(cardBitmap, 205,620, strokePaint);	
						else if((difficultyLevel == 3))		
							canvas.drawBitmap(cardBitmapQuestion, 205,780, strokePaint);	
					}
					//---------------------------------------------------------------------------------
					canvas.restore();
					//---------------------------------------------------------------------------------
					break;
				}
				//---------------------------------------------------------------------------------
				case 2:   //GAME PAGE
				// Holds the activity monitor, so loadNextCardBitmaps cannot refill the lists
				// during this pass.
				synchronized(MainScreenActivity.this)
				{
					canvas.save();
					canvas.scale(scale_X, scale_Y);
					
					//---------------------------------------------------------------------------------
					
					canvas.drawBitmap(bitmapBackground, 0,0, strokePaint);
					// Score, remaining time and tries are drawn at fixed design positions along
					// the top.
					canvas.drawBitmap(hourGlassBitmap, 325,10, strokePaint);
					
					canvas.drawText("SCORE "+sScore, 10, 80, textPaint);	 
					canvas.drawText(" "+sTime, 397, 80, textPaint);	
					canvas.drawText("TRIES "+sAttempts, 625, 80, textPaint);		
					
					canvas.drawBitmap(homeButtonBitmap, 705, 1158, strokePaint);	
					
					for(int i = 0; i < listOfRectangles.size(); i++)
					{					
						if(imageRectExcludeIndices[i] < 1000) //Only draw the ones that were not pressed and removed.
						{
							boolean skipCurrentImage = false;
					
							// First card of a turn: it grows in animationRect, then is drawn in
							// its full slot.
							if(clickAttemptsCounter == 1)
							{
								if(i == firstClickIndex)
								{											
									skipCurrentImage = true;
									
									if(animationCounter > 6)		
									{
										canvas.drawBitmap(listOfBitmaps.get(firstImageIndex), null, listOfRectangles.get(i), strokePaint); 	
										// Raising the entry makes the card's later face-down look
										// the plain back instead of the question card. If the card
										// is later tapped second, it also feeds
										// decrementCoefficient.
										imageRectExcludeIndices[i]++;											
									}
									else
										canvas.drawBitmap(listOfBitmaps.get(firstImageIndex), null, animationRect, strokePaint); 	
								}
							
							}
							else if(clickAttemptsCounter == 2)
							{
								// During a second reveal the first card stays face up in its slot
								// while the second one animates.
								if(i == firstClickIndex)
								{
									skipCurrentImage = true;
									canvas.drawBitmap(listOfBitmaps.get(firstImageIndex), null, listOfRectangles.get(i), strokePaint); 
								}
								
								// A second tap on the same slot skips this block, so neither flag
								// is set. The tap counts as a try, and the turn simply ends once
								// refreshScreenCounter climbs past 20.
								if((i == secondClickIndex) && (firstClickIndex != secondClickIndex))										
								{
									skipCurrentImage = true;
									if(animationCounter > 6)		
									{
										canvas.drawBitmap(listOfBitmaps.get(secondImageIndex), null, listOfRectangles.get(i), strokePaint); 
										
										if(i != firstClickIndex)
										{
											if(secondImageIndex == firstImageIndex)
											{
												bIncrementScore = true;
												// The thread resolves the pair once this count
												// passes 20. From the last such draw, a match stays
												// up for about 9 ticks and a mismatch, starting at
												// 14, for about 7.
												refreshScreenCounter = 12;
											}
											else
											{	
												refreshScreenCounter = 14;
												
												// The penalty applies only when the second card's
												// counter was above zero at its tap, before this
												// turn's draws raised it. It equals that count,
												// capped at 10.
												if(decrementCoefficient > 0)
												{
													bDecrementScore = true;
													
													if(decrementCoefficient > 10)
														decrementCoefficient = 10;
												}
											}
										}										
										
										imageRectExcludeIndices[i]++;
									} 
									else
										canvas.drawBitmap(listOfBitmaps.get(secondImageIndex), null, animationRect, strokePaint); 
								}
							}
					
							if(!skipCurrentImage)
							{								
								// A slot never turned shows the question card; one shown before
								// shows the plain back.
								if(imageRectExcludeIndices[i] == 0)
									canvas.drawBitmap(cardBitmapQuestion, null, listOfRectangles.get(i), fillPaint); 
								else
									canvas.drawBitmap(cardBitmap, null, listOfRectangles.get(i), fillPaint);			
							}								
						} 
						else
						{
							// For a fresh match, the first draw skips both matched slots while
							// using up showIncrementedScoreAgain. Every other matched slot shows
							// its face.
							if((showIncrementedScoreAgain > 0) && ((i == firstClickIndex) || (i == secondClickIndex)))
								showIncrementedScoreAgain--;
							else
								canvas.drawBitmap(listOfBitmaps.get(imageDisplayIndices.get(i)), null, listOfRectangles.get(i), strokePaint);
						}
					}				
					//---------------------------------------------------------------------------------
					canvas.restore();
										
					// Every pair has been found. onDraw runs on the UI thread, so the message is
					// queued to mHandler and the dialog opens after this draw. bDialogInProgress
					// pauses the timer, and keeps later draws from asking again, until a button
					// is chosen.
					if((levelScoreRemaining == 0) && !bDialogInProgress)
					{
						bDialogInProgress = true;
						// Clearing both flags before sending means the thread acts only on a
						// button from this dialog.
						bStartNextLevel = false;
						bRestartSameLevel = false;
						mHandler.sendEmptyMessage(0);	
					}
					
					break;
				}
				//----------------------------------------------------------------
				default:
					break;
				//----------------------------------------------------------------
			}
			//-----------------------------------------------------------------------------------------
			if(consecutiveMapClicksCounter > 1)
			{
				consecutiveMapClicksCounter = 0;
				showInterstitialAd();
			} 
		}
		
		//-----------------------------------------------------------------------------------------
		@Override
		 public boolean onTouchEvent(MotionEvent event){
			//--------------------------------------------------------------------------------------------------------
		    /* Called whenever a user touches the screen in this activity.
		     *  The touch position is converted to the 800x1280 design coordinate system.
		     */
			
			float touch_X;
			float touch_Y;
			
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{					
				// Example: on a 400x640 view, a tap at (250, 300) maps to (500, 600). On the hard
				// grid that is row 2 (y 534 to 729) and column 2 (x 401 to 596), which is slot
				// 2*4+2 = 10.
				touch_X = (event.getX() * 800.0f) / this.getWidth();
				touch_Y = (event.getY() * 1280.0f) / this.getHeight();
				
				if((displayState == 2) && (clickAttemptsCounter < 2)) //Running game
				synchronized(MainScreenActivity.this)
				{											
					// Home is checked first, so a tap there never turns a card.
					if(homeButtonRect.contains((int)touch_X, (int)touch_Y))
					{
						customPlayer.playSound9();
						bHomeButtonClicked = true; 
						screenRefreshCounter = 0;					
						 
					}		
					else
					{												
						for(int i = 0; i < listOfRectangles.size(); i++)
						{							
							// Matched slots ignore taps.
							if((imageRectExcludeIndices[i] < 1000) && (listOfRectangles.get(i).contains(touch_X, touch_Y))) //only if not contained into the exclusion list of items
							{
								clickAttemptsCounter++;
							
								if(clickAttemptsCounter == 1)
								{	
									// A new reveal starts at the full inset, and the thread's
									// animation ticks restart from 0.
									animationScaleFactor = animFactorMax;
									refreshScreenCounter = 0; 
									firstClickIndex = i;
									firstImageIndex = imageDisplayIndices.get(firstClickIndex); 
									animationCounter = 0;
								}
								else if(clickAttemptsCounter == 2)
								{	
									animationScaleFactor = animFactorMax;
									refreshScreenCounter = 0;
									animationCounter = 0;
									secondClickIndex = i;																	
									secondImageIndex = imageDisplayIndices.get(secondClickIndex); 
									// Read before this turn's draws raise the entry, so it
									// reflects earlier reveals only.
									decrementCoefficient = imageRectExcludeIndices[i];
									// Tries count second taps only, including a second tap on the
									// same card.
									attempts++;	

									if(attempts < 10) //This is to centre the digit to be displayed.
										sAttempts = "  "+ attempts;
									else if(attempts < 100)
										sAttempts = " "+ attempts;
									else
										sAttempts = ""+ attempts;
								}
								
								// Ends the loop, so one tap turns at most one card.
								i = listOfRectangles.size();
								customPlayer.playSound0();
							}
						}	
					} 
				}				
				else if((displayState == 1) && !bEnterButtonClicked)   // Difficulty level selection page
				{		
					// The three buttons share x 208 to 595. Easy covers y 450 to 560, medium 617
					// to 727 and hard 780 to 887. Taps in the gaps do nothing.
					if((touch_X > 208) &&
							(touch_Y > 450) &&
							(touch_X < 595) &&
							(touch_Y < 560))					
					{
						customPlayer.playSound9();
						
						difficultyLevel = 1;	
						bEnterButtonClicked = true;				
						screenRefreshCounter = 0;
						
						invalidate();
					}
					else if((touch_X > 208) &&
							(touch_Y > 617) &&
							(touch_X < 595) &&
							(touch_Y < 727))				
					{
						customPlayer.playSound9();
						
						difficultyLevel = 2;
						bEnterButtonClicked = true;				
						screenRefreshCounter = 0;
						
						invalidate();
					}
					else if((touch_X > 208) &&
							(touch_Y > 780) &&
							(touch_X < 595) &&
							(touch_Y < 887))				
					{
						customPlayer.playSound9();
						
						difficultyLevel = 3;		
						bEnterButtonClicked = true;				
						screenRefreshCounter = 0;
						
						invalidate();
					}						
				}
				else if(displayState == 0)   // Intro screen page
				{				
					if(!bEnterButtonClicked && (enterButtonRect.contains((int)touch_X, (int)touch_Y)))
					{
						customPlayer.playSound9();
						
						bEnterButtonClicked = true;				
						screenRefreshCounter = 0; 
						  
						invalidate();
					}   
				}		
			}	
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// Lifting the finger restarts the landing-page count. If the finger was held past
				// tick 1, the setup art loads again and page 1 appears 10 ticks after release.
				if(displayState == 0)			
					screenRefreshCounter = 0;
			}
			
			// Returning true for ACTION_DOWN is what makes the view receive the matching
			// ACTION_UP.
			return true;   
		}
	}
    
    //---------------------------------------------------------------------------------------------------
	//------------------------------- GAME LOOP -------------------------------------------------
	//---------------------------------------------------------------------------------------------------
    class Task implements Runnable{
    	
    	/**
    	 * Game loop. Each pass sleeps, raises both counters, then acts on displayState. Pages 0
    	 * and 1 run their transitions. Page 2 runs reveal animations, pair resolution, dialog
    	 * results and the countdown. The thread is not the UI thread, so it asks for redraws with
    	 * postInvalidate.
    	 */
    	@Override
		public void run() {
    		   		
    		while(keepThreadRunning){
    			
				try {
					 // One tick is 40 ms plus the pass's own work, so 25 ticks make roughly one
					 // countdown second.
					 Thread.sleep(40);	
				} catch (InterruptedException e) {
					
					// An interrupt only cuts this sleep short; the loop goes on while
					// keepThreadRunning holds.
					e.printStackTrace();
				}   					
					
				// The cap at 100 keeps idle counters bounded.
				if(screenRefreshCounter < 100)	
    				screenRefreshCounter++;
					
				if(refreshScreenCounter < 100)	
    				refreshScreenCounter++;
    			
    			switch(displayState){
    			//----------------------------------------------------------------
    			case 0:			
    				
    				if(bEnterButtonClicked)
    				{
    		    			// Tick 1 loads the setup-page art into the shared bitmap fields; tick
    		    			// 10 switches pages.
    		    			if(screenRefreshCounter == 1)
	    		    		{	    			
    		    				bitmapBackground = BitmapFactory.decodeResource(res, R.drawable.mode_page);			    		
    		    				enterButton_1 = BitmapFactory.decodeResource(res, R.drawable.button_easy);					
    		    				cardBitmap = BitmapFactory.decodeResource(res, R.drawable.button_medium);		    		    		
    		    				cardBitmapQuestion = BitmapFactory.decodeResource(res, R.drawable.button_hard);	    		    					    		    		
	    		    		}
	    		    		else if(screenRefreshCounter == 10)
	    		    		{
	    		    			bEnterButtonClicked = false;
	    		    			bHomeButtonClicked = false;
			    				screenRefreshCounter = 0;	    				
			    				displayState = 1;
			    				myView.postInvalidate();	    				
	    		    		}    		    		
    				}					
    				break;// break out of case 0:
    				
    				//----------------------------------------------------------------
    			case 1:		    				
    				
    				if(bEnterButtonClicked)
    				{
    					if(screenRefreshCounter == 1)
	    		    		{	    			
    					   
	    		    		bitmapBackground = BitmapFactory.decodeResource(res, R.drawable.game_page);			    		
	    		    		cardBitmap = BitmapFactory.decodeResource(res, R.drawable.flags_front);	
	    		    		cardBitmapQuestion = BitmapFactory.decodeResource(res, R.drawable.flags_front_question);
    		    					    		    	
	    		    		// Rows and columns are laid out in design coordinates. Easy is 3 by 2
	    		    		// squares of 300 with a 320 step, from (88, 160). Medium is 4 by 3 of
	    		    		// 240 with a 250 step, from (30, 140). Hard is 5 by 4 of 195 with a
	    		    		// 197 step, from (7, 140).
	    		    		listOfRectangles.clear();
	    		    		int yPosition = 0;

	    		    		if(difficultyLevel == 1) //touch-able area:300x300
	    		    		{
	    		    			totalNumberOfLevels = 10;
	    		    			
      	    		    		animFactorMax = 100; 
	    		    			animationStepSize = 14;

	    		    			yPosition = 160; 
	    		    			for(int i=0; i<3; i++)							
	    		    			{
	    		    				int xPosition = 88; 
	    		    				for(int j=0; j<2; j++)
	    		    				{
	    		    					listOfRectangles.add(new RectF(xPosition,yPosition,xPosition+300,yPosition+300));
	    		    					xPosition += 320; 
	    		    				}
	    		    				yPosition += 320;
	    		    			}
	    		    		}
	    		    		else if(difficultyLevel == 2)  //touch-able area:240x240	    		    		
	    		    		{
	    		    			totalNumberOfLevels = 5;
	    		    			
	    		    			animFactorMax = 80;
      	    		    		animationStepSize = 11;
	    		    			
	    		    			yPosition = 140; 
	    		    			for(int i=0; i<4; i++)
	    		    			{
	    		    				int xPosition = 30; 
	    		    				for(int j=0; j<3; j++)
	    		    				{
	    		    					listOfRectangles.add(new RectF(xPosition,yPosition,xPosition+240,yPosition+240));
	    		    					xPosition += 250; 
	    		    				}
	    		    				yPosition += 250;
	    		    			}
	    		    		}	    		    			
	    		    		else if(difficultyLevel == 3)  //touch-able area:195x195	    		    		
	    		    		{
	    		    			totalNumberOfLevels = 3;
	    		    			
	    		    			animFactorMax = 50;
      	    		    		animationStepSize = 7;
	    		    					    		    			
	    		    			yPosition = 140; 
	    		    			for(int i=0; i<5; i++)
	    		    			{
	    		    				int xPosition = 7; 
	    		    				for(int j=0; j<4; j++)
	    		    				{
	    		    					listOfRectangles.add(new RectF(xPosition,yPosition,xPosition+195,yPosition+195));
	    		    					xPosition += 197; 									
	    		    				}
	    		    				yPosition += 197;								
	    		    			}
	    		    		}    		    			
	    		    		
	    		    		// Each new difficulty starts at level 0.
	    		    		currentGameLevel = 0;
	    		    		loadNextCardBitmaps();
	    		    		
	    		    	}
	    		    	else if(screenRefreshCounter == 10)
	    		    	{
	    		    		bEnterButtonClicked = false;
	    		    		bHomeButtonClicked = false;
			    			screenRefreshCounter = 0;	 
			    			displayState = 2;
			    			myView.postInvalidate();	    				
	    		    	}    		    		
    				}		    		
    					    				
    				break;  // break out of case 1:
    				
    				//----------------------------------------------------------------
    			case 2:		//GAME RUNNING			
					
					// Home sequence. Tick 1 reloads the setup-page art and tick 5 shows page 1.
					// That page then waits for a new difficulty tap, because bEnterButtonClicked
					// is cleared here.
					if(bHomeButtonClicked)
    		    	{
    		    		if(screenRefreshCounter == 1)
	    		    	{	    			
    		    			bitmapBackground = BitmapFactory.decodeResource(res, R.drawable.mode_page);			    		
    		    			enterButton_1 = BitmapFactory.decodeResource(res, R.drawable.button_easy);					
    		    			cardBitmap = BitmapFactory.decodeResource(res, R.drawable.button_medium);		    		    		
    		    			cardBitmapQuestion = BitmapFactory.decodeResource(res, R.drawable.button_hard);	
	    		    	}
	    		    	else if(screenRefreshCounter == 5)
	    		    	{
	    		    		bEnterButtonClicked = false;
	    		    		bHomeButtonClicked = false;
			    			displayState = 1;
			    			myView.postInvalidate();	    				
	    		    	}    		    		
    		    	}
					else if((clickAttemptsCounter == 1) && (animationCounter < 8)) //The touched image is short duration animated.
					{	
						// First-card animation. It runs while animationCounter is below 8; ticks 1
						// to 6 shrink the inset, and ticks 7 and 8 only redraw so onDraw uses the
						// full slot. On hard the inset goes 43, 36, 29, 22, 15, 8.
						animationCounter++;
							
						if(animationCounter < 7)
						{							
							animationScaleFactor -= animationStepSize;
							// The slot edges are read on each tick, since firstClickIndex may
							// change between turns.
							left = listOfRectangles.get(firstClickIndex).left;
							top = listOfRectangles.get(firstClickIndex).top;
							right = listOfRectangles.get(firstClickIndex).right;
							bottom = listOfRectangles.get(firstClickIndex).bottom;
							
							animationRect.set(left + animationScaleFactor, top + animationScaleFactor, right - animationScaleFactor, bottom - animationScaleFactor);
							
							myView.postInvalidate();					
						}
						else 
							myView.postInvalidate();
					}
					else if(clickAttemptsCounter > 1) //The second touched image to match the first image is short duration animated.
					{ 		
						// The second card animates the same way, but refreshScreenCounter is held
						// at 0, so the waiting period starts only when onDraw sets it to 12 or 14.
						if(animationCounter < 8)
						{
							animationCounter++;
							
							if(animationCounter < 7)
							{								
								animationScaleFactor -= animationStepSize;	
								left = listOfRectangles.get(secondClickIndex).left;
								top = listOfRectangles.get(secondClickIndex).top;
								right = listOfRectangles.get(secondClickIndex).right;
								bottom = listOfRectangles.get(secondClickIndex).bottom;
								
								animationRect.set(left + animationScaleFactor, top + animationScaleFactor, right - animationScaleFactor, bottom - animationScaleFactor);
								
								refreshScreenCounter = 0;
								
								myView.postInvalidate();					
							}
							else
							{
								refreshScreenCounter = 0;
								myView.postInvalidate();
							}						
						} 
						else if(refreshScreenCounter > 20)
						{			
							// Resolves the turn, so taps are accepted again.
							clickAttemptsCounter = 0;
							
							if(bIncrementScore)
							{
								bIncrementScore = false;
								
								animationCounter = 0;                        // used for display of the text (+10)
								showIncrementedScoreAgain = 2;               // used for display of the text (+10)
								// Both slots become matched and keep their faces.
								imageRectExcludeIndices[firstClickIndex] = 1000;
								imageRectExcludeIndices[secondClickIndex] = 1000;	
							
								myView.postInvalidate();
								
								vibrate_event.vibrate(300);
								customPlayer.playSound1();
								
								score += 10;	
								
								// The guard keeps the count from going below 0.
								if(levelScoreRemaining > 0)
									levelScoreRemaining--;
								  
								if(score < 10) //This is to centre the digit to be displayed.
									sScore = "  "+ score;
								else if(score < 100)
									sScore = " "+ score;
								else
									sScore = ""+ score;
							}
							else if(bDecrementScore)
							{
								bDecrementScore = false;
								
								// A penalty applies only when the score exceeds it, so the score
								// stays at least 1. Example: score 20 with coefficient 3 becomes
								// 17, shown " 17"; score 3 with coefficient 3 stays 3.
								if(score > decrementCoefficient)
								{
									score -= decrementCoefficient;
									
									if(score < 10) //This is to centre the digit to be displayed.
										sScore = "  "+ score;
									else if(score < 100)
										sScore = " "+ score;
									else
										sScore = ""+ score;
								}
							}
							
							myView.postInvalidate();	
						}
						
						// While it is 2, each tick only forces an extra redraw; onDraw is what
						// lowers it.
						if(showIncrementedScoreAgain == 2) // This is for displaying +10 if the cards match
						{
							animationCounter++;
							  
							if(animationCounter > 0) 
							{
								animationCounter = 0;
								
								myView.postInvalidate();
							}
						}						
					}  
					    				 
					
	    			// While no dialog is open, a finished level is redrawn every tick, so onDraw
	    			// can raise the dialog.
	    			if(!bDialogInProgress) 
	    			{
	    				if(levelScoreRemaining == 0)
	    				{
	    					myView.postInvalidate();
	    				}
	    			}  		    			
	    			else 
					{				
		    			if(bStartNextLevel)
		    			{
		    				// Next Level resets the score to 0 and wraps the level after the last
		    				// one; on hard, with 3 levels, it goes 0, 1, 2, 0.
		    				updateScore();
		    						
		    				score = 0;		    				
		    				sScore = "0";
		    				
		    				if(currentGameLevel < totalNumberOfLevels-1)
		    					currentGameLevel++;	
		    				else 
		    					currentGameLevel = 0;
		    					
		    				bStartNextLevel = false;
		    				bDialogInProgress = false;

		    				// The flags are cleared before the reload, so the timer restarts with
		    				// the new level.
		    				loadNextCardBitmaps();	
			    			myView.postInvalidate();	
		    			}  
		    			
		    			
		    			if(bRestartSameLevel)
		    			{
		    				score = 0;		    				
		    				sScore = "0";
		    				
		    				bRestartSameLevel = false;
		    				bDialogInProgress = false;

		    				loadNextCardBitmaps();	
			    			myView.postInvalidate();	
		    			}		    			
		    			
		    			// Main Menu reuses the home sequence by setting bHomeButtonClicked and
		    			// restarting its tick count; cards are not reloaded here.
		    			if(bGoToMainMenu)
	    				{
		    				updateScore();
		    				
	    					bGoToMainMenu = false;
		    				bDialogInProgress = false;
		    				bHomeButtonClicked = true;
		    				screenRefreshCounter = 0;
	    				}
	    			}
	    			//----------------------------------------------------------------------------------	
	    		
	    			if(backgroundThreadProcessing && !bDialogInProgress)  //This is for the timer to work
	    			{	
		    			mSec++;
			  			
		    			// Medium starts at 01:00. After its first second, seconds goes from 0 to
		    			// 59 and minutes to 0, giving 00:59. Time is up when both reach 0; easy's
		    			// 00:30 ends after 30 seconds.
		    			if(mSec > 24)
			    		{
		    				mSec = 0;
		    				
			    			if(seconds > 0)
			    				seconds--;
			    			else 
			    			{
			    				seconds = 59;
			    				
			    				if(minutes > 0)
			    					minutes--;
			    			}
			    			    						    			
			    			if((seconds == 0) && (minutes == 0))
			    			{
			    				// Stops the countdown and clears stale button flags before the
			    				// time-up dialog is raised.
			    				bDialogInProgress = true;
			    				bRestartSameLevel = false;
			    				bGoToMainMenu = false;

			    				// send a message to the main thread so that the dialog
			    				// is displayed in the UI thread.
			    				mHandler2.sendEmptyMessage(0);
			    			}    			
			    			// display the new time
			    			sTime = "" + minutes/10 + minutes%10 +":";
			    			// Char arithmetic gives ints, so digits append as numbers: minutes 1
			    			// and seconds 5 give "01:05".
			    			sTime += seconds/10;
			    			sTime += seconds%10;
			    		  			
		    				// One redraw per second, skipped during a match's vanish step.
		    				if(showIncrementedScoreAgain == 0)
		    					myView.postInvalidate();			    			
			    		}
	    			} 
    				break; // break out of case 2:    
    			}
    			
    			
    		}		
    	}		
	}  

//---------------------------------------------------------------------------------------------------
//------------------- INCLUDE SOUND FUNCTIONALITY ---------------------------------------------------
//---------------------------------------------------------------------------------------------------
class CustomSoundPlayer{
	
	// SoundPool is great for small sound files
	private SoundPool soundPool; 
	/**
	 * These hold the sample IDs that SoundPool.load returns; play needs these IDs, not resource
	 * IDs.
	 */
	private int resID0;
	private int resID1;
	private int resID9;
	
	//------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------
	public CustomSoundPlayer(Context context) {
		
        // Load the sound
		 soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC,100);
		 // Up to 2 sounds at once on the music stream; each beep is loaded once and reused.
		 resID0 = soundPool.load(context, R.raw.beep0, 1); 
		 resID1 = soundPool.load(context, R.raw.beep1, 1);
		 resID9 = soundPool.load(context, R.raw.beep9, 1);	    
	}
	//------------------------------------------------------------------------------------
	//---- Activate the sound
	public void playSound0(){
		
		// Plays the sample once (loop 0) at normal rate, with priority 1.
		if(soundPool != null)
			soundPool.play(resID0, volume_level, volume_level, 1, 0, 1f);
	}
	//------------------------------------------------------------------------------------
	//---- Activate the sound
	public void playSound1(){
		
		if(soundPool != null)
			soundPool.play(resID1, volume_level, volume_level, 1, 0, 1f);
	}
	//------------------------------------------------------------------------------------
	//---- Activate the sound
	public void playSound9(){
		
		if(soundPool != null)
			soundPool.play(resID9, volume_level, volume_level, 1, 0, 1f);
	}	
 }
//-------------------------------------------------------------------------------------------------------------------------------------------
}
