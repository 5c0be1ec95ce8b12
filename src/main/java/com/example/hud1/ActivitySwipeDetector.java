/*
 * Turns touches on a view into commands on a MainActivity. Horizontal swipes call next or back,
 * vertical swipes call refresh or flag, a press held for LONG_TIME calls answer, and short taps
 * alternate between read and stop. ACTION_DOWN stores the start point and posts the long-press
 * Runnable on a Handler. ACTION_UP cancels that Runnable, measures the displacement and runs at
 * most one command. The activity reference, the tap counter i and the long-press flags are static,
 * so all instances share them and the last detector constructed sets them.
 */
package com.example.hud1;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

	public class ActivitySwipeDetector implements View.OnTouchListener {

		/**
		 * Each callback casts this to MainActivity, so the constructor must receive one.
		 */
		private static Activity activity;
		private float downX, downY, upX, upY;
		/**
		 * Tap toggle: at 1 the next tap calls click1 and moves to 2, and at 2 it calls click2 and
		 * returns to 1. At any other value taps do nothing until a right-to-left swipe or a long
		 * press sets it to 1.
		 */
		static int i = 0;
		static final int MIN_DISTANCE = 150;
		static final long MIN_TIME = 500L;
		static final long LONG_TIME = 2000L;
		static long time = 3000L;
		private final Handler handler = new Handler();
		/**
		 * True once the long press has fired during the current touch; ACTION_UP then only resets
		 * i instead of running a tap command.
		 */
		static boolean answer = false;
		static boolean mBooleanIsPressed;

		public ActivitySwipeDetector(Activity _activity,int _i) {
			this.activity = _activity;
			this.i = _i;
		}



		// fires after LONG_TIME if the finger is still down
		private final Runnable runnable = new Runnable() {
			public void run() {
				checkGlobalVariable();
			}
			
			// Only sets answer and fires longclick if the finger has not been lifted yet;
			// ACTION_UP or ACTION_CANCEL clears mBooleanIsPressed and removes this callback.
			public void checkGlobalVariable() {
				if (mBooleanIsPressed) {
					answer = true;
					longclick();
				}
			}
		};

		private static void longclick() {
			((MainActivity) activity).answer();
		}
		
		public void onRightToLeftSwipe() {
			((MainActivity) activity).next();
			
		}

		
		public void onLeftToRightSwipe() {
			((MainActivity) activity).back();
		}
		

		public void onTopToBottomSwipe(){
			((MainActivity) activity).refresh();
		}
		

		public void onBottomToTopSwipe(){
			((MainActivity) activity).flag();
		}

		 public void click1(){
				((MainActivity) activity).read();
		}

		 public void click2(){
				((MainActivity) activity).stop();
		}
		
		public boolean onTouch(View v, MotionEvent event) {
		
			boolean returntype = false;
			
			switch(event.getAction()){
			
			
			case MotionEvent.ACTION_DOWN: {
				
				downX = event.getX();
				downY = event.getY();
				 time = event.getDownTime();
				Log.i("time", time + "  "+event.getEventTime()+"   ");
				answer = false;
				// The long press fires LONG_TIME (2000 ms) after DOWN unless UP or CANCEL removes it first.
				handler.postDelayed(runnable, LONG_TIME);
				mBooleanIsPressed = true;
				returntype = true;
				break;
			}
			case MotionEvent.ACTION_UP: {

				upX = event.getX();
				upY = event.getY();
				
				// A positive deltaX means the finger moved left. Down at x=400 and up at x=200
				// gives 200, which is above MIN_DISTANCE, so with a small deltaY it counts as a
				// right-to-left swipe.
				float deltaX = downX - upX;
				float deltaY = downY - upY;
				
				long downTime = event.getDownTime();
				Log.i("time2", downTime + "  "+event.getEventTime()+"   ");
				if (mBooleanIsPressed) {
					
					mBooleanIsPressed = false;
					handler.removeCallbacks(runnable);

				}

				// swipe horizontal?
				if (Math.abs(deltaX) > MIN_DISTANCE && Math.abs(deltaY) < MIN_DISTANCE) {
					// left or right

					if (deltaX < 0) {
						this.onLeftToRightSwipe();
						returntype = true;
						break;
					}
					if (deltaX > 0) {
						this.onRightToLeftSwipe();
						i = 1;
						returntype = true;
						break;
					}
				}

				// swipe vertical?
				if (Math.abs(deltaY) > MIN_DISTANCE && Math.abs(deltaX) < MIN_DISTANCE) {
					// top or down
					
					if (deltaY < 0) {
						this.onTopToBottomSwipe();
						returntype = true;
						break;
					}
					if (deltaY > 0) {
						this.onBottomToTopSwipe();
						returntype = true;
						break;
					}
				}
				
				// click

				if (Math.abs(deltaY) < MIN_DISTANCE && Math.abs(deltaX) < MIN_DISTANCE) {
					
					if (answer &&downTime > MIN_TIME) {
						i = 1;
						returntype = true;
						break;
					}

					if (!answer &&downTime > MIN_TIME && i == 1) {
						this.click1();
						i = i+1;
						returntype = true;
						break;
					}
					if (!answer &&downTime > MIN_TIME && i == 2) {
						this.click2();
						i = 1;
						returntype = true;
						break;
					}
					returntype = true;
					break;

				}
				// Reached when no rule matches, e.g. a diagonal move of 200 by 200, or exactly 150
				// on one axis because every test is strict; the event is then reported as not
				// handled.
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mBooleanIsPressed = false;
				handler.removeCallbacks(runnable);
				break;
			}
			}
			return returntype;
		}
	}
