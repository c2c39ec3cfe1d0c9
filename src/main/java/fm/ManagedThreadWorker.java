package fm;

/** The Java thread behind a {@link ManagedThread}: it runs the work with the managed thread as its argument. */
public class ManagedThreadWorker extends Thread {
	private final ManagedThread owner;
	private final SingleAction<ManagedThread> work;
	private final ManagedThread argument;

	public ManagedThreadWorker (ManagedThread owner, SingleAction<ManagedThread> work, ManagedThread argument) {
		this.owner = owner;
		this.work = work;
		this.argument = argument;
		setDaemon (owner.getIsBackground ());
	}

	@Override
	public void run () {
		work.invoke (argument);
	}
}
