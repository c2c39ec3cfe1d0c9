/*
 * Runs a DTLS client and server against each other over an in-memory pipe. Each open call runs on
 * its own pool thread, because both ends must trade handshake flights at the same time. The first
 * test checks fingerprint verification, the SRTP profile chosen, the exported keying material and
 * application data in both directions. The second expects both ends to fail when the server
 * expects a fingerprint other than the client's.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import fm.DoubleAction;
import fm.IntegerHolder;
import fm.SingleAction;

public class DTLSTest {
	/**
	 * Two threads, one per endpoint: each open is awaited through its Future while the other end
	 * still has to answer.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool (2);

	@After
	public void tearDown () {
		// Interrupts any open call that is still blocked when a test ends early.
		executor.shutdownNow ();
	}

	/** Opens both ends joined by an in-memory pipe; the server gets one record at a time, as ICEComponent hands them in. */
	private boolean[] handshake (final DTLSClient client, final DTLSServer server) throws Exception {
		Future<Boolean> serverOpen = executor.submit (new Callable<Boolean> () {
			public Boolean call () {
				return server.open (new SingleAction<byte[]> () {
					public void invoke (byte[] datagram) {
						client.receive (datagram);
					}
				});
			}
		});
		Future<Boolean> clientOpen = executor.submit (new Callable<Boolean> () {
			public Boolean call () {
				return client.open (new SingleAction<byte[]> () {
					public void invoke (byte[] datagram) {
						// One client datagram may hold several records, so parseMultiple splits
						// them and the server receives each record on its own.
						for (DTLSMessage message : DTLSMessage.parseMultiple (datagram)) {
							server.receive (message.getRaw ());
						}
					}
				});
			}
		});
		// The client's result comes first, then the server's; get throws TimeoutException after 30
		// s instead of letting the test hang.
		return new boolean[] { clientOpen.get (30, TimeUnit.SECONDS), serverOpen.get (30, TimeUnit.SECONDS) };
	}

	private static LinkedBlockingQueue<Object[]> receiveInto (DTLSEndpoint endpoint) {
		final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]> ();
		endpoint.setSctpReceiveCallback (new DoubleAction<byte[], IntegerHolder> () {
			public void invoke (byte[] data, IntegerHolder port) {
				// Each queue entry is {payload, port}, with the port taken out of the
				// IntegerHolder at callback time.
				received.add (new Object[] { data, port.getValue () });
			}
		});
		return received;
	}

	@Test
	public void handshakeVerifiesFingerprintsExportsSrtpKeysAndCarriesData () throws Exception {
		Certificate clientCertificate = Certificate.generateCertificate ();
		Certificate serverCertificate = Certificate.generateCertificate ();
		DTLSClient client = new DTLSClient (clientCertificate.clone (), "sha-256", serverCertificate.toX509 ().getSha256FingerprintString (), StreamProtocol.Rtp);
		// The server gets the client's fingerprint in lower case, and the test still expects the
		// handshake to succeed.
		DTLSServer server = new DTLSServer (serverCertificate.clone (), "sha-256", clientCertificate.toX509 ().getSha256FingerprintString ().toLowerCase (), StreamProtocol.Rtp);
		client.setSupportedSrtpProtectionProfiles (new int[] { SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80 (), SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32 () });
		// The server lists the two profiles in the opposite order to the client.
		server.setSupportedSrtpProtectionProfiles (new int[] { SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32 (), SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80 () });
		LinkedBlockingQueue<Object[]> atClient = receiveInto (client);
		LinkedBlockingQueue<Object[]> atServer = receiveInto (server);
		try {
			boolean[] opened = handshake (client, server);
			assertTrue (opened[0]);
			assertTrue (opened[1]);

			// The server chooses from its own list what the client offers.
			assertEquals (SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32 (), client.getSelectedSrtpProtectionProfile ());
			assertEquals (SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_32 (), server.getSelectedSrtpProtectionProfile ());
			// With the AES-128 profiles each side gets a 16-byte key and a 14-byte salt: 2 × (16 +
			// 14) = 60 bytes, and both ends must export identical bytes.
			assertEquals (60, client.getKeyingMaterial ().length);
			assertArrayEquals (client.getKeyingMaterial (), server.getKeyingMaterial ());

			// Application data (an SCTP packet: source port 5000) both ways.
			byte[] packet = new byte[] { 0x13, (byte) 0x88, 0x13, (byte) 0x88, 1, 2, 3 };
			client.send (packet);
			Object[] got = atServer.poll (10, TimeUnit.SECONDS);
			assertArrayEquals (packet, (byte[]) got[0]);
			// The callback reports 5000, which is the big-endian value 0x1388 held in the packet's
			// first two bytes.
			assertEquals (5000, got[1]);
			server.send (new byte[] { 0, 9, 4, 2 });
			assertArrayEquals (new byte[] { 0, 9, 4, 2 }, (byte[]) atClient.poll (10, TimeUnit.SECONDS)[0]);
		} finally {
			client.close ();
			server.close ();
		}
	}

	@Test
	public void serverRefusesAClientWhoseCertificateDoesNotMatchTheFingerprint () throws Exception {
		Certificate clientCertificate = Certificate.generateCertificate ();
		Certificate serverCertificate = Certificate.generateCertificate ();
		// This fingerprint belongs to a third, unrelated certificate, so the client's certificate
		// cannot match it.
		String otherFingerprint = Certificate.generateCertificate ().toX509 ().getSha256FingerprintString ();
		DTLSClient client = new DTLSClient (clientCertificate, "sha-256", serverCertificate.toX509 ().getSha256FingerprintString (), StreamProtocol.Sctp);
		DTLSServer server = new DTLSServer (serverCertificate, "sha-256", otherFingerprint, StreamProtocol.Sctp);
		try {
			boolean[] opened = handshake (client, server);
			// Both opens return false instead of throwing, so the test reads the failure from the
			// returned flags.
			assertFalse (opened[0]);
			assertFalse (opened[1]);
		} finally {
			client.close ();
			server.close ();
		}
	}
}
