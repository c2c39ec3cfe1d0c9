/*
 * Wraps a Java Thread built from a work callback and holds an arbitrary state object for that
 * work. It also offers static helpers to sleep and to read the current thread's id, and start
 * launches the underlying thread.
 */
package fm;

public class ManagedThread {

	private Object state;
	
	public void setState(Object value) {			
		state = value;
	}
	
	public Object getState() {			
		return (state);
	}
	
	private Thread thread;

	public ManagedThread(SingleAction<ManagedThread> work) {
		this(work, false);
	}
	
	public ManagedThread(SingleAction<ManagedThread> work, boolean background) {	
		thread = new ManagedThreadWorker(this, work, this);
	}
		
	public void start() {
		thread.start();
	}
	
	public void loopBegin() {
	}
	
	public void loopEnd() {
	}
	
	public boolean getIsBackground() {		
		return (true);
	}	

	public void setIsBackground(boolean value) {
	}
	
	public static void sleep(int millisecondsTimeout) {
		// Interruption or any other exception is printed and swallowed, so a sleep can return
		// early without the caller knowing.
		try { Thread.sleep(millisecondsTimeout); } catch (Exception ex) { ex.printStackTrace(); }
	}
	
	public static String currentThreadId() {
		return (new Long(Thread.currentThread().getId()).toString());
	}
}
