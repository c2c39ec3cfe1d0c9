package fm;

/** The Java thread behind a {@link ManagedThread} (a daemon when the owner is a background thread): it runs the work with the managed thread as its argument. */
public class ManagedThreadWorker extends Thread {
	private final SingleAction<ManagedThread> work;
	private final ManagedThread argument;

	public ManagedThreadWorker (ManagedThread owner, SingleAction<ManagedThread> work, ManagedThread argument) {
		this.work = work;
		this.argument = argument;
		setDaemon (owner.getIsBackground ());
	}

	@Override
	public void run () {
		work.invoke (argument);
	}
}
