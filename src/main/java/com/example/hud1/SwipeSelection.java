/*
 * Maps touches on the reply screen to commands on a Write activity. Either horizontal swipe calls
 * back, either vertical swipe calls send, and a short tap calls listen. ACTION_DOWN records the
 * start point, and ACTION_UP measures the displacement and picks one command; there is no
 * long-press timer here.
 */
package com.example.hud1;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SwipeSelection implements View.OnTouchListener {

	/**
	 * Static and cast to Write in every callback, so the constructor must receive a Write, and the
	 * last instance built wins.
	 */
	private static Activity activity;
	private float downX, downY, upX, upY;
	static int i = 0;
	static final int MIN_DISTANCE = 150;
	static final long MIN_TIME = 500L;
	static final long LONG_TIME = 3000L;
	static final String logTag = "SwipeSelection";
	static boolean answer = false;
	static boolean mBooleanIsPressed;

	public SwipeSelection(Activity _activity,int _i) {
		this.activity = _activity;
		this.i = _i;
	}

	
	public void onRightToLeftSwipe() {
		((Write) activity).back();

	}


	public void onLeftToRightSwipe() {
		((Write) activity).back();

	}


	public void onTopToBottomSwipe(){
		((Write) activity).send();
	}


	public void onBottomToTopSwipe(){

		((Write) activity).send();

	}

	public void click1(){
		((Write) activity).listen();
	}


	public boolean onTouch(View v, MotionEvent event) {

		boolean returntype = false;

		switch(event.getAction()){


		case MotionEvent.ACTION_DOWN: {

			downX = event.getX();
			downY = event.getY();
			returntype = true;
			break;
		}
		case MotionEvent.ACTION_UP: {

			upX = event.getX();
			upY = event.getY();

			float deltaX = downX - upX;
			float deltaY = downY - upY;

			long downTime = event.getDownTime();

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
				Log.i(logTag, "answer  "+answer);

				// A tap runs listen only while answer is false and the event's getDownTime value
				// exceeds MIN_TIME; otherwise the tap is still consumed.
				if (!answer &&downTime > MIN_TIME ) {
					this.click1();
				}
				returntype = true;
				break;

			}
			// Diagonal moves, or a distance of exactly 150 on either axis, match no rule and leave
			// returntype false.
			break;
		}
		}
		return returntype;
	}
}
