package com.norvazo.discovery;

/**
 * The task that ends the Bluetooth discovery once the scanner's timeout has
 * elapsed.
 */
final class ScanTimeoutTask implements Runnable {
	
	/**
	 * The scanner whose discovering state, startTime and timeoutSeconds this task polls.
	 */
	private DeviceScanner scanner;

	private ScanTimeoutTask(DeviceScanner scanner) {
		this.scanner = scanner;
	}

	/**
	 * The byte argument is ignored.
	 */
	ScanTimeoutTask(DeviceScanner scanner, byte unused) {
		this(scanner);
	}
	
	/**
	 * Call this method to initiate the thread.
	 */
	@Override
	public final void run() {
		/* set the running flag to true */
		DeviceScanner.running = true;
		
		// Infinite loop, will break out
		while (true) {
			// iterate through sleeping for 0.2 seconds until discovery has
			// finished or the timeout has happened
			if (DeviceScanner.discovering) {
				// Checked every 200 ms, so a timeout ends the scan up to about 200 ms late.
				if (DeviceScanner.isTimedOut(scanner, scanner.timeoutSeconds)) {
					scanner.finishScan();
					break;
				}

				// sleep for 0.2 seconds
				try {
					/* sleep for 0.2 second */
					Thread.sleep(200);
				}
				catch (InterruptedException ex) {
					/* ignore */
				}
			}
			// The end state, end the loop
			else {
				// discovering was cleared elsewhere, such as by finishScan, so the task stops
				// without finishing the scan itself.
				break;
			}
		}

		/* stop discovering flag */
		DeviceScanner.clearDiscovering();
		// running is cleared last, so a new scanner can start only after this task has ended.
		DeviceScanner.running = false;
	}
}
