/*
 * Measures elapsed time in System.nanoTime ticks, of which getFrequency reports 1,000,000,000 per
 * second.
 */
package fm;

public class ManagedStopwatch {		
	private long startTicks = 0l;		
	private long stopTicks = 0l;
	
	public static long getFrequency() {
		return (1000000000l);
	}
	
	public long getElapsedTicks() {
		// Gives zero before start and a live reading while running.
		return (startTicks != 0 ? (stopTicks == 0 ? (System.nanoTime() - startTicks) : (stopTicks - startTicks)) : 0);		
	}
	
	public void start() {
		startTicks = System.nanoTime();
		stopTicks = 0l;
	}
	
	public void stop() {
		stopTicks = System.nanoTime();
	}
}
