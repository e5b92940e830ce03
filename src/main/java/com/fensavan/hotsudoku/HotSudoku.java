/*
 * Main menu screen with full-screen buttons for continuing the saved puzzle, picking one of three
 * levels, clearing progress, showing an about dialog and quitting. A level button opens
 * SelectSubject. When that returns OK with a Level and an ID, DoSudoku starts for that puzzle, and
 * when DoSudoku returns OK the selector reopens for its Level, so the two screens alternate
 * through onActivityResult. Each time the menu shows, onResume checks CurrentSubject to enable or
 * disable the continue button.
 */
package com.fensavan.hotsudoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.admob.android.ads.AdView;
import com.fensavan.hotsudoku.archive.CurrentSubject;
import com.fensavan.hotsudoku.archive.LevelSubjectInfo;

public class HotSudoku extends Activity {
	private AdView adview;
	private Button btn_continuegame;
	private Button btn_level_hot;
	private Button btn_level_veryhot;
	private Button btn_level_superhot;
	private Button btn_setup;
	private Button btn_about;
	private Button btn_buy;
	private Button btn_quit;
	
	/**
	 * Request codes passed to startActivityForResult, so that onActivityResult can tell which
	 * child screen finished.
	 */
	public static final int REQUEST_SELECT_SUBJECT = 1;
	public static final int REQUEST_DO_SUBJECT = 2;
	/**
	 * When true, onCreate uses the main_demo layout instead of main.
	 */
	public static final boolean DEMO_VERSION = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so the title bar is removed
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                       WindowManager.LayoutParams.FLAG_FULLSCREEN);
	 
		if (DEMO_VERSION) {
			setContentView(R.layout.main_demo);
		} else {           
			setContentView(R.layout.main);
		}

		btn_continuegame = (Button) findViewById(R.id.id_btn_continuegame);
	    btn_setup = (Button) findViewById(R.id.id_btn_setup);
	    btn_quit = (Button) findViewById(R.id.id_btn_quit);
	    btn_about = (Button) findViewById(R.id.id_btn_about);
	    btn_level_hot = (Button) findViewById(R.id.id_btn_level_hot);
	    btn_level_veryhot = (Button)  findViewById(R.id.id_btn_level_veryhot);
	    btn_level_superhot = (Button) findViewById(R.id.id_btn_level_superhot);
	    
		// Asks the ad view to load an ad as soon as the menu is built.
		adview = ((AdView) findViewById(R.id.ad));
		adview.requestFreshAd();
	    
	    btn_continuegame.setOnClickListener(continueGame);
	    // All three level buttons share one listener, which tells them apart by comparing the
	    // clicked view.
	    btn_level_hot.setOnClickListener(selectLevel);
	    btn_level_veryhot.setOnClickListener(selectLevel);
	    btn_level_superhot.setOnClickListener(selectLevel);
	    btn_setup.setOnClickListener(setupGame);
	    btn_about.setOnClickListener(aboutGame);
	    btn_quit.setOnClickListener(quitGame);
	    
	}
	@Override
	public void onResume() {
		super.onResume();
		
		getWindow().makeActive();
		
		takeKeyEvents(true);
		  
		// This is checked on every resume rather than once in onCreate, so the button shows
		// whatever CurrentSubject holds after returning from another screen.
		CurrentSubject cur_subject = new CurrentSubject();
		if (!cur_subject.LoadCurSubject()) {
			btn_continuegame.setEnabled(false);
			btn_continuegame.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
		} else {
			btn_continuegame.setEnabled(true);
			btn_continuegame.setTextColor(getResources().getColor(R.color.number_fill_help));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);   
        switch (requestCode) 
        { 
          // SelectSubject returned a choice. Both extras default to 1 if they are missing, and
          // then the chosen puzzle is opened.
          case REQUEST_SELECT_SUBJECT: 
        	  if (resultCode == Activity.RESULT_OK) {
		          int select_id = data.getIntExtra("Level", 1);
		          int select_subject_id = data.getIntExtra("ID", 1); 
		          
		          StartDoSubject(select_id, select_subject_id);
        	  }
        	  break;
          // An OK result from DoSudoku reopens the selector for the Level extra it sent back, with
          // level 1 as the default. Any other result just leaves the menu showing.
          case REQUEST_DO_SUBJECT: 
        	  if (resultCode == Activity.RESULT_OK) {
    	          int select_id = data.getIntExtra("Level", 1);
    	          
    	          StartSelectSubject(select_id);
            }
        	break;
        }
	}
	/**
	 * Opens the puzzle list for the level given as SELECT_LEVEL, and its result comes back under
	 * REQUEST_SELECT_SUBJECT.
	 */
	private void StartSelectSubject(int level) {
        Intent intent = new Intent();  
        intent.setClass(HotSudoku.this, SelectSubject.class);  
        
        Bundle bundle= new Bundle();
        bundle.putInt("SELECT_LEVEL", level);
        intent.putExtras(bundle); 
        
        startActivityForResult(intent, REQUEST_SELECT_SUBJECT);
	}
	private void StartDoSubject(int level, int subject_id) {
        Intent intent = new Intent();  
        intent.setClass(HotSudoku.this, DoSudoku.class);  
        
        Bundle bundle= new Bundle();
        bundle.putInt("SELECT_LEVEL", level);
        bundle.putInt("SELECT_ID", subject_id);
        intent.putExtras(bundle); 
        
        startActivityForResult(intent, REQUEST_DO_SUBJECT);
	}
	/**
	 * Starts DoSudoku with a fixed level 1 and ID 1, under the same request code as a new game.
	 * Its OK result therefore also leads back to the level selector.
	 */
	private void ContinueDoSubject() {
        Intent intent = new Intent();  
        intent.setClass(HotSudoku.this, DoSudoku.class);  
        
        Bundle bundle= new Bundle();
        bundle.putInt("SELECT_LEVEL", 1);
        bundle.putInt("SELECT_ID", 1);
        intent.putExtras(bundle); 
        
        startActivityForResult(intent, REQUEST_DO_SUBJECT);
	}
	private View.OnClickListener continueGame = new View.OnClickListener() {

		public void onClick(View v) {
			CurrentSubject cur_subject = new CurrentSubject();
			// Checks again at click time. If no saved puzzle loads, the button is disabled instead
			// of starting a game.
			if (!cur_subject.LoadCurSubject()) {
				btn_continuegame.setEnabled(false);
			} else {
				ContinueDoSubject();
			}
		}
	};
	private View.OnClickListener selectLevel = new View.OnClickListener() {

		public void onClick(View v) {
			// Stays 0 only when the view is none of the three level buttons, and is then passed on
			// unchanged.
			int select_level = 0;
			if (v == btn_level_hot) {
				select_level = 1;
			} else if (v == btn_level_veryhot) {
				select_level = 2;
			} else if (v == btn_level_superhot) {
				select_level = 3;
			}
			StartSelectSubject(select_level);
		}
	};
	private View.OnClickListener setupGame = new View.OnClickListener() {

		public void onClick(View v) {
		    new AlertDialog.Builder(HotSudoku.this)  
	            .setTitle(R.string.app_name)  
	            .setMessage(R.string.option_clear_history)  
	            .setPositiveButton(R.string.btntext_ok,   
		            new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int id) {  
				    // Confirming clears the finished records for levels 1 to 3, then the saved
				    // current puzzle. It then greys the continue button the same way onResume does
				    // when nothing loads.
				    LevelSubjectInfo levelsubjectinfo;
				    levelsubjectinfo = new LevelSubjectInfo(HotSudoku.this, 1);
				    levelsubjectinfo.ClearFinishedInfo();
				    levelsubjectinfo = new LevelSubjectInfo(HotSudoku.this, 2);
				    levelsubjectinfo.ClearFinishedInfo();
				    levelsubjectinfo = new LevelSubjectInfo(HotSudoku.this, 3);
				    levelsubjectinfo.ClearFinishedInfo();
				    
				    CurrentSubject cur_subject = new CurrentSubject();
				    cur_subject.ClearCurSubject();
				    btn_continuegame.setEnabled(false);
				    btn_continuegame.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
  	                btn_continuegame.refreshDrawableState();
  				    dialog.cancel(); 
		                }  
		            })  
			        .setNegativeButton(R.string.btntext_cancel,   
			            new DialogInterface.OnClickListener() {  
			                public void onClick(DialogInterface dialog, int id) {  
			    			dialog.cancel();    
			                }  
			            })  
	            .show(); 
		}
	};
	private View.OnClickListener aboutGame = new View.OnClickListener() {

		public void onClick(View v) {
		    new AlertDialog.Builder(HotSudoku.this)  
	            .setTitle(R.string.app_name)  
	            .setMessage(R.string.about_message)  
	            .setPositiveButton(R.string.btntext_email,   
		            new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int id) {  
		                	// Builds a mailto URI from the email string resource, and
		                	// ACTION_SENDTO passes it to an app that handles mail addresses.
		                	String email = getString(R.string.email);
		                	Uri uri =Uri.parse("mailto:" + email);
		                	Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		                	startActivity(it); 
		                	dialog.cancel(); 
		                }  
		            })  
			        .setNegativeButton(R.string.btntext_cancel,   
			            new DialogInterface.OnClickListener() {  
			                public void onClick(DialogInterface dialog, int id) {  
			    			dialog.cancel();    
			                }  
			            })  
	            .show(); 
		}
	};
	private View.OnClickListener buyGame = new View.OnClickListener() {

		public void onClick(View v) {
	    	String app_name = getString(R.string.app_name);
	    	Uri uri = Uri.parse("market://details?id=<" + app_name);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it); 
		}
	};
	private View.OnClickListener quitGame = new View.OnClickListener() {

		public void onClick(View v) {
			// Ends this menu activity.
			finish();
		}
	};
	
}
