/*
 * Runs a loop that blocks on its own monitor until requestRedraw notifies it. It then updates
 * ARView's markers for ARView.lastLocation while holding GazetteerDatabase.LOCK, sends
 * UPDATE_OVERLAYS and invalidates the view. stop ends the loop after the current pass.
 */
package com.welbenix.android.viewpoint;

class RedrawWorker implements Runnable {
	final ARView arView;
	private volatile boolean running;
	private volatile boolean forceRefresh;
	
	RedrawWorker(ARView arView) {
		this.arView = arView;	
		running = true;
		forceRefresh = false;
	}
	
	public void stop() {
		this.running = false;
	}

	public synchronized void requestRedraw(boolean forceRefresh) {
		if (forceRefresh)
			this.forceRefresh = true;
		this.notify();
	}

	@Override
	public void run() {
		while (running) {
			try {
				// block until there is work to do
				synchronized (this) {
					// The flag is cleared just before each wait, so a forced refresh applies to a
					// pass only if requestRedraw sets it during that wait.
					forceRefresh = false;
					this.wait();
				}

				synchronized (GazetteerDatabase.LOCK) {
					arView.notifyMarkers(ARView.lastLocation, forceRefresh);
				}
				arView.running = true;
				arView.handler.sendEmptyMessage(MessageCodes.UPDATE_OVERLAYS);
				arView.postInvalidate();
			} catch (InterruptedException e) {
				// suspend
				Thread.currentThread().interrupt();
				// Restores the interrupt flag and ends the loop.
				stop();
				e.printStackTrace();
			}
		}
	}
}
