/*
 * Sends datagrams between two UdpSocket instances bound to loopback. receiveAsync returns true and
 * fills the success holder at once if a datagram is already queued. Otherwise it returns false and
 * reports later, from another thread, through the action set on its arguments. Those later
 * results, like send results, go into a shared queue that the test polls. Both sockets are closed
 * after each test.
 */
package fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class UdpSocketTest {
	private final UdpSocket sender = new UdpSocket (false);
	private final UdpSocket receiver = new UdpSocket (false);
	/**
	 * Has room for more events than either test raises.
	 */
	private final BlockingQueue<Object> events = new ArrayBlockingQueue<Object> (8);

	@After
	public void close () {
		sender.close ();
		receiver.close ();
	}

	private UdpReceiveArgs receiveArgs () {
		UdpReceiveArgs args = new UdpReceiveArgs ("receive state");
		args.setOnSuccess (new SingleAction<UdpReceiveSuccessArgs> () {
			public void invoke (UdpReceiveSuccessArgs e) {
				events.add (e);
			}
		});
		args.setOnFailure (new SingleAction<UdpReceiveFailureArgs> () {
			public void invoke (UdpReceiveFailureArgs e) {
				events.add (e);
			}
		});
		return args;
	}

	private boolean receive (UdpReceiveArgs args, Holder<UdpReceiveSuccessArgs> success) {
		// Only the success holder is passed in by the caller; the failure and complete holders are
		// created here and dropped.
		return receiver.receiveAsync (args, success, new Holder<UdpReceiveFailureArgs> (null), new Holder<UdpReceiveCompleteArgs> (null));
	}

	@Test
	public void datagramGoesFromOneSocketToTheOtherOnLoopback () throws Exception {
		BooleanHolder busy = new BooleanHolder (true);
		// Port 0 lets the system pick a free port, read back later with getLocalPort; busy stays
		// false when the bind succeeds.
		sender.bind ("127.0.0.1", 0, busy);
		assertFalse (busy.getValue ());
		receiver.bind ("127.0.0.1", 0, busy);

		// Nothing queued yet: the receive waits and reports through its success action.
		assertFalse (receive (receiveArgs (), new Holder<UdpReceiveSuccessArgs> (null)));
		UdpSendArgs send = new UdpSendArgs ("hello".getBytes (), "127.0.0.1", receiver.getLocalPort (), "send state");
		send.setOnSuccess (new SingleAction<UdpSendSuccessArgs> () {
			public void invoke (UdpSendSuccessArgs e) {
				events.add (e);
			}
		});
		sender.sendAsync (send);
		// The receiving thread may report before the send does.
		Object first = events.poll (5, TimeUnit.SECONDS), second = events.poll (5, TimeUnit.SECONDS);
		UdpSendSuccessArgs sent = (UdpSendSuccessArgs) (first instanceof UdpSendSuccessArgs ? first : second);
		UdpReceiveSuccessArgs received = (UdpReceiveSuccessArgs) (first instanceof UdpSendSuccessArgs ? second : first);
		assertEquals ("send state", sent.getState ());
		assertArrayEquals ("hello".getBytes (), received.getBuffer ());
		assertEquals ("127.0.0.1", received.getRemoteIPAddress ());
		// The remote port is the sender's bound port, so the datagram went out through the
		// sender's socket.
		assertEquals (sender.getLocalPort (), received.getRemotePort ());
		assertEquals ("receive state", received.getState ());

		// A datagram that arrives with no receive waiting is queued and handed over at once.
		assertEquals (2, sender.send (new byte[] { 1, 2 }, "127.0.0.1", receiver.getLocalPort ()));
		// Gives the datagram time to reach the receiver's queue before the receive starts.
		Thread.sleep (500);
		Holder<UdpReceiveSuccessArgs> success = new Holder<UdpReceiveSuccessArgs> (null);
		assertTrue (receive (receiveArgs (), success));
		assertArrayEquals (new byte[] { 1, 2 }, success.getValue ().getBuffer ());
	}

	@Test
	public void takenPortIsReportedBusyAndClosingFailsTheWaitingReceive () throws Exception {
		BooleanHolder busy = new BooleanHolder (false);
		receiver.bind ("127.0.0.1", 0, busy);
		// Binding to the port the receiver already holds fails, and busy reports it.
		sender.bind ("127.0.0.1", receiver.getLocalPort (), busy);
		assertTrue (busy.getValue ());

		assertFalse (receive (receiveArgs (), new Holder<UdpReceiveSuccessArgs> (null)));
		receiver.close ();
		// Closing the socket ends the waiting receive through its failure action, with the
		// exception set.
		assertNotNull (((UdpReceiveFailureArgs) events.poll (5, TimeUnit.SECONDS)).getException ());
		// After close, a new receive gets nothing at once.
		assertFalse (receive (receiveArgs (), new Holder<UdpReceiveSuccessArgs> (null)));
	}
}
