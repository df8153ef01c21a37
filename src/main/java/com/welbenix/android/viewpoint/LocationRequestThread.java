/*
 * Worker loop that reloads nearby points on demand: callers set location and radius, then
 * requestUpdate counts a pending request and wakes the thread, and each request yields one load
 * followed by an UPDATE_OVERLAYS message. stop ends the loop even while it waits. Once, after 90
 * seconds, the overlay flag is set from the billing status.
 */
package com.welbenix.android.viewpoint;

import android.location.Location;

import com.welbenix.android.viewpoint.billing.BillingState;

class LocationRequestThread implements Runnable {
	
	final GazetteerDatabase owner;
	/**
	 * Guarded by this object's lock; three requests made during one load cause three more loads.
	 */
	private int pendingCount;
	private volatile boolean running;
	/**
	 * volatile so the worker sees new values without the lock, though a location and radius set
	 * separately may be read as a mismatched pair.
	 */
	private volatile Location location;
	private volatile float radius;
	
	LocationRequestThread(GazetteerDatabase owner) {
		this.owner = owner;
		running = true;
		location = null;
		radius = 20000.0f;
	}
	
	public synchronized void stop() {
		running = false;
		// Wakes a worker waiting for requests, so that it ends.
		notify();
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setRadius(float radius) {
		this.radius = radius;
	}
	
	public synchronized void requestUpdate() {
		++pendingCount;
		notify();
	}
	
	public void run() {
		
		long checkpoint = System.currentTimeMillis();
		boolean monitor = true;
		
		while (running) {
			
			try {
				
				synchronized (this) {
					while (pendingCount == 0 && running) {
						wait();
					}
					if (!running) {
						break;
					}
					--pendingCount;
				}
				
				// Checked only when a request is handled, so the flag is set on the first request
				// after 90 seconds, and only once.
				if (monitor && System.currentTimeMillis() - checkpoint > 90000) {
				
					monitor = false;
					owner.application.overlayEnabled = 1 == BillingState.status;
					
				}
				
				owner.loadNearbyPoints(location, radius);
				owner.handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
				
			} catch (InterruptedException e) {
				// Restores the interrupt status, then ends the loop.
				Thread.currentThread().interrupt();
				stop();
			}
			
		}
		
	}
	
}
