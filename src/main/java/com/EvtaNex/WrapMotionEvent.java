/*
 * Passes a MotionEvent through unchanged: wrap() builds the wrapper, and each getter returns the
 * held event's own value, so pointer indices follow the platform's rules.
 */
package com.EvtaNex;

import android.view.MotionEvent;

/**
 * Wraps a MotionEvent for BirdGallery's touch handling, passing the event's own values through.
 */
public class WrapMotionEvent {
	/**
	 * The wrapped event, set once by the constructor and read by every getter.
	 */
	protected MotionEvent event;

	protected WrapMotionEvent(MotionEvent event) {
		this.event = event;
	}

	public static WrapMotionEvent wrap(MotionEvent event) {
		return new WrapMotionEvent(event);
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}

	public int getPointerCount() {
		return event.getPointerCount();
	}

	public int getPointerId(int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}
}
