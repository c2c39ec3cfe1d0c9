/*
 * Drives two WebSync clients against a local WebSyncServer through the IceLink conference
 * extensions: both join one conference channel, which links their conferences, and one leaving
 * takes the link down on both sides. Conference link events and the join and leave callbacks are
 * fed into blocking queues with SubscribersTest.into and read with its take, which fails after ten
 * seconds if nothing arrives. Each Conference and Client a test creates is recorded, so the
 * after-hook can unlink every conference, disconnect every client and then stop the server, in
 * that order.
 */
package fm.icelink.websync;

import static fm.websync.subscribers.SubscribersTest.into;
import static fm.websync.subscribers.SubscribersTest.take;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fm.icelink.Conference;
import fm.icelink.EncryptionMode;
import fm.icelink.LinkDownArgs;
import fm.icelink.LinkUpArgs;
import fm.icelink.Stream;
import fm.icelink.StreamFormat;
import fm.icelink.StreamType;
import fm.websync.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fm.websync.subscribers.SubscribersTest;
import websync.WebSyncServer;

public class ClientExtensionsTest {
	private WebSyncServer server;
	private final List<Client> clients = new ArrayList<Client>();
	private final List<Conference> conferences = new ArrayList<Conference>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, and clients reach it through getUrl.
		server = new WebSyncServer(0).start();
	}

	@After
	public void stop() throws Exception {
		// Links are removed before the clients that carry their signaling are disconnected.
		for (Conference conference : conferences) {
			conference.unlinkAll();
		}
		for (Client client : clients) {
			client.disconnect();
		}
		server.stop();
	}

	@Test
	public void peersInOneConferenceChannelLinkAndTheLinkGoesDownWhenOneLeaves() throws Exception {
		BlockingQueue<Object> toAnn = new LinkedBlockingQueue<Object>();
		BlockingQueue<Object> toBob = new LinkedBlockingQueue<Object>();
		Client ann = connect();
		Client bob = connect();
		Conference annConference = conference(toAnn);
		Conference bobConference = conference(toBob);
		BlockingQueue<Object> asked = new LinkedBlockingQueue<Object>();
		JoinConferenceArgs annJoin = new JoinConferenceArgs("/conference", annConference);
		// Only Ann's join has a should-link callback; it records each query in a queue and always
		// agrees to link.
		annJoin.setShouldLink(new ShouldLinkCallback() {
			public Boolean invoke(ShouldLinkArgs e) {
				asked.add(e);
				return true;
			}
		});
		// Ann joins first and sees no users. Bob then sees one user, Ann, and that pairing is what
		// starts the link.
		assertEquals(0, join(ann, annJoin).getUsers().length);
		assertEquals(1, join(bob, new JoinConferenceArgs("/conference", bobConference)).getUsers().length);

		// The should-link query on Ann's side marks her as initiator. The peer it names is Bob,
		// whose instance id is the key Ann's conference uses for the link.
		ShouldLinkArgs shouldLink = (ShouldLinkArgs) take(asked);
		assertTrue(shouldLink.getInitiator());
		assertTrue(take(toAnn) instanceof LinkUpArgs);
		assertTrue(take(toBob) instanceof LinkUpArgs);
		String bobId = shouldLink.getJoinedPeer().getInstanceId();
		assertTrue(annConference.isLinked(bobId));
		assertEquals(1, bobConference.getPeerIds().length);

		BlockingQueue<Object> left = new LinkedBlockingQueue<Object>();
		LeaveConferenceArgs leave = new LeaveConferenceArgs("/conference");
		leave.setOnSuccess(into(left));
		leave.setOnFailure(into(left));
		// Success and failure both go to one queue; a failure would fail the cast to
		// LeaveConferenceSuccessArgs below.
		ClientExtensions.leaveConference(bob, leave);
		assertEquals("/conference", ((LeaveConferenceSuccessArgs) take(left)).getConferenceChannel());
		LinkDownArgs down = (LinkDownArgs) take(toAnn);
		assertEquals(bobId, down.getPeerId());
		// The reason text is asserted word for word, so any change to the text the extension gives
		// the link-down breaks this test.
		assertEquals("Remote WebSync client left the conference.", down.getReason());
		assertFalse(annConference.isLinked(bobId));
		assertTrue(take(toBob) instanceof LinkDownArgs);
		// Bob's side also reports the link down and ends with no peers.
		assertEquals(0, bobConference.getPeerIds().length);
	}

	private static JoinConferenceSuccessArgs join(Client client, JoinConferenceArgs args) throws Exception {
		// Success and failure share one queue, so a failed join fails the cast; the method returns
		// only after a successful join of /conference.
		BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
		args.setOnSuccess(into(result));
		args.setOnFailure(into(result));
		ClientExtensions.joinConference(client, args);
		JoinConferenceSuccessArgs success = (JoinConferenceSuccessArgs) take(result);
		assertEquals("/conference", success.getConferenceChannel());
		return success;
	}

	/** A conference on one audio stream whose link up and down events go to the queue. */
	private Conference conference(BlockingQueue<Object> events) throws Exception {
		// Each conference carries a single PCMU audio RTP stream at 8000.
		Conference conference = new Conference(Stream.createRtpStream(StreamType.Audio, new StreamFormat(0, "PCMU", 8000), EncryptionMode.Default));
		conference.addOnLinkUp(SubscribersTest.<LinkUpArgs>into(events));
		conference.addOnLinkDown(SubscribersTest.<LinkDownArgs>into(events));
		conferences.add(conference);
		return conference;
	}

	private Client connect() throws Exception {
		// Delegates to SubscribersTest.connect, which adds the client to this test's list for
		// teardown.
		return SubscribersTest.connect(server.getUrl(), clients);
	}
}
