package fm.icelink;

import fm.DoubleAction;
import fm.IntegerHolder;
import fm.Log;
import fm.SingleAction;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DatagramTransport;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

/**
 * What a DTLS client and server share: the handshake runs on BouncyCastle over the datagrams that
 * the ICE component hands in (receive) and sends out (the open callback); the peer's certificate
 * must match the fingerprint from its SDP; afterwards it exports the DTLS-SRTP keys (RFC 5764) and
 * carries application data (SCTP) both ways.
 */
abstract class DTLSEndpoint
{
	/**
	 * A marker queued to wake a blocked receive. It is compared by reference, so no datagram from
	 * the peer can equal it.
	 */
	private static final byte[] CLOSED = new byte[0];
	/**
	 * 1472 is a 1500-byte Ethernet MTU minus 20 IPv4 and 8 UDP header bytes, so each record fits
	 * in one packet.
	 */
	private static final int SEND_LIMIT = 1472;
	/**
	 * The receive buffer size; Transport.receive truncates any datagram longer than this.
	 */
	private static final int RECEIVE_LIMIT = 18432;

	private final Certificate _localCertificate;
	private final String _remoteFingerprintAlgorithm;
	private final String _remoteFingerprint;
	private final StreamProtocol _protocol;
	private final BcTlsCrypto _crypto = new BcTlsCrypto (new SecureRandom ());
	/**
	 * Filled by receive on the caller's thread; drained by the handshake, then by the receive
	 * thread.
	 */
	private final LinkedBlockingQueue<byte[]> _incoming = new LinkedBlockingQueue<byte[]> ();
	/**
	 * Read without a lock by the handshake and the receive thread; volatile so that a close is
	 * seen at once.
	 */
	private volatile boolean _closed;
	private volatile SingleAction<byte[]> _sendCallback;
	private volatile DoubleAction<byte[], IntegerHolder> _sctpReceiveCallback;
	/**
	 * Written during the handshake on the thread that calls open, and read after open returns.
	 */
	private int[] _supportedSrtpProtectionProfiles;
	private int _selectedSrtpProtectionProfile;
	private byte[] _keyingMaterial;
	private DTLSTransport _transport;

	DTLSEndpoint (Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
	{
		_localCertificate = localCertificate;
		_remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
		_remoteFingerprint = remoteFingerprint;
		_protocol = protocol;
	}

	/**
	 * Runs the handshake of this role over the transport.
	 */
	abstract DTLSTransport handshake (DatagramTransport transport) throws IOException;

	/**
	 * Gets the SRTP protection profiles offered (client) or accepted (server) through use_srtp.
	 */
	public int[] getSupportedSrtpProtectionProfiles ()
	{
		return _supportedSrtpProtectionProfiles;
	}

	/**
	 * Sets the SRTP protection profiles offered (client) or accepted (server) through use_srtp.
	 */
	public void setSupportedSrtpProtectionProfiles (int[] value)
	{
		_supportedSrtpProtectionProfiles = value;
	}

	/**
	 * Gets the SRTP protection profile that the handshake chose, or 0.
	 */
	public int getSelectedSrtpProtectionProfile ()
	{
		return _selectedSrtpProtectionProfile;
	}

	void setSelectedSrtpProtectionProfile (int value)
	{
		_selectedSrtpProtectionProfile = value;
	}

	/**
	 * Gets the 60 bytes exported with "EXTRACTOR-dtls_srtp": client key, server key, client salt,
	 * server salt (16 + 16 + 14 + 14).
	 */
	public byte[] getKeyingMaterial ()
	{
		return _keyingMaterial;
	}

	/**
	 * Gets the callback that takes each application data record (an SCTP packet) and the SCTP
	 * source port read from its common header.
	 */
	public DoubleAction<byte[], IntegerHolder> getSctpReceiveCallback ()
	{
		return _sctpReceiveCallback;
	}

	/**
	 * Sets the callback that takes each application data record (an SCTP packet) and the SCTP
	 * source port read from its common header.
	 */
	public void setSctpReceiveCallback (DoubleAction<byte[], IntegerHolder> value)
	{
		_sctpReceiveCallback = value;
	}

	public StreamProtocol getProtocol ()
	{
		return _protocol;
	}

	/**
	 * Runs the handshake, sending datagrams through the callback, and blocks until it is done.
	 * Returns whether it succeeded; afterwards application data is received on a thread of its own.
	 */
	public boolean open (SingleAction<byte[]> sendCallback)
	{
		// Must be set before the handshake starts, because Transport.send calls it without a null
		// check.
		_sendCallback = sendCallback;
		try
		{
			// Blocks until the handshake finishes, fails, or is woken by close.
			_transport = handshake (new Transport ());
		}
		catch (Exception ex)
		{
			// A failure caused by close is expected, so only failures that happen while still open
			// are logged.
			if (!_closed)
			{
				Log.warn ("DTLS handshake failed.", ex);
			}
			return false;
		}
		// Application data is read on its own thread so that open can return once the handshake is
		// done.
		Thread thread = new Thread (new Runnable ()
		{
			public void run ()
			{
				receiveLoop ();
			}
		}, "DTLS receive");
		// A daemon thread, so that an unclosed endpoint does not keep the JVM running.
		thread.setDaemon (true);
		thread.start ();
		return true;
	}

	private void receiveLoop ()
	{
		DTLSTransport transport = _transport;
		try
		{
			byte[] buffer = new byte[transport.getReceiveLimit ()];
			while (!_closed)
			{
				// The one-second wait lets the loop re-check _closed; a timeout returns -1 and the
				// loop goes round again.
				int length = transport.receive (buffer, 0, buffer.length, 1000);
				// Read once per record, so a callback cleared in the meantime is never invoked as
				// null.
				DoubleAction<byte[], IntegerHolder> callback = _sctpReceiveCallback;
				// Records that arrive while no callback is set are dropped.
				if (length >= 0 && callback != null)
				{
					byte[] data = new byte[length];
					System.arraycopy (buffer, 0, data, 0, length);
					// The SCTP common header starts with the big-endian source port; bytes 0x13
					// 0x88 give 5000. Records shorter than 2 bytes report port 0.
					int port = (length >= 2) ? ((data[0] & 0xFF) << 8) | (data[1] & 0xFF) : 0;
					callback.invoke (data, new IntegerHolder (port));
				}
			}
		}
		catch (Exception ex)
		{
			if (!_closed)
			{
				Log.warn ("DTLS receive failed.", ex);
			}
		}
	}

	/**
	 * Hands in a datagram (or record) that arrived from the peer.
	 */
	public void receive (byte[] data)
	{
		// Data arriving after close is dropped, so nothing queues behind the CLOSED marker.
		if (data != null && data.length > 0 && !_closed)
		{
			_incoming.add (data);
		}
	}

	/**
	 * Sends application data (an SCTP packet) in one record; one sender at a time.
	 */
	public synchronized void send (byte[] data) throws Exception
	{
		DTLSTransport transport = _transport;
		// Null until the handshake succeeds, and it stays null if the handshake failed.
		if (transport == null)
		{
			throw new Exception ("The DTLS handshake has not completed.");
		}
		transport.send (data, 0, data.length);
	}

	/**
	 * Sends close_notify if connected and stops the handshake or the receiving.
	 */
	public void close ()
	{
		DTLSTransport transport = _transport;
		// close_notify is sent only after a completed handshake and only once; a second close
		// finds _closed set.
		if (transport != null && !_closed)
		{
			try
			{
				transport.close ();
			}
			catch (IOException ex)
			{
				Log.debug ("Could not send DTLS close_notify.", ex);
			}
		}
		// Always marked, so a handshake still in progress is woken and fails even though there is
		// no transport yet.
		markClosed ();
	}

	private void markClosed ()
	{
		_closed = true;
		// The marker wakes a receive blocked in poll; Transport.receive puts it back, so every
		// later read fails as well.
		_incoming.add (CLOSED);
	}

	BcTlsCrypto getCrypto ()
	{
		return _crypto;
	}

	/**
	 * Gets the local certificate and key as the credentials of a handshake.
	 */
	TlsCredentialedSigner getSigner (TlsContext context) throws IOException
	{
		// Built for each handshake from the DER bytes of the local certificate.
		TlsCertificate certificate = _crypto.createCertificate (_localCertificate.toX509 ().getBytes ());
		// DTLS 1.2 names the signature algorithm, here ECDSA with SHA-256; DTLS 1.0 has no such
		// field, hence null.
		SignatureAndHashAlgorithm algorithm = TlsUtils.isTLSv12 (context) ? new SignatureAndHashAlgorithm (HashAlgorithm.sha256, SignatureAlgorithm.ecdsa) : null;
		return new BcDefaultTlsCredentialedSigner (new TlsCryptoParameters (context), _crypto, PrivateKeyFactory.createKey (_localCertificate.getPrivateKey ().getEncoded ()),
			new org.bouncycastle.tls.Certificate (new TlsCertificate[] { certificate }), algorithm);
	}

	/**
	 * Fails the handshake unless the peer's certificate matches the fingerprint from its SDP.
	 */
	void verifyRemoteCertificate (org.bouncycastle.tls.Certificate chain) throws IOException
	{
		// A missing certificate or a missing fingerprint fails the handshake alike, since nothing
		// can be matched.
		if (chain == null || chain.isEmpty () || _remoteFingerprintAlgorithm == null || _remoteFingerprint == null)
		{
			throw new TlsFatalAlert (AlertDescription.bad_certificate, "No certificate or fingerprint to match.");
		}
		// Only the first (leaf) certificate is hashed, with the algorithm named in the SDP.
		String fingerprint = X509Certificate.getFingerprintString (_remoteFingerprintAlgorithm, chain.getCertificateAt (0).getEncoded ());
		// Letter case in the hex digits and spaces around the SDP value are ignored.
		if (fingerprint == null || !fingerprint.equalsIgnoreCase (_remoteFingerprint.trim ()))
		{
			throw new TlsFatalAlert (AlertDescription.bad_certificate, "The certificate does not match the remote fingerprint.");
		}
	}

	/**
	 * Exports the DTLS-SRTP keying material once the handshake is complete.
	 */
	void exportKeyingMaterial (TlsContext context)
	{
		// 2 * (16 + 14) = 60 bytes: two 16-byte master keys and two 14-byte salts. The context
		// value is null, so none is mixed in.
		_keyingMaterial = context.exportKeyingMaterial (ExporterLabel.dtls_srtp, null, 2 * (16 + 14));
	}

	/** The datagrams of the ICE component, as BouncyCastle reads and writes them. */
	private class Transport implements DatagramTransport
	{
		public int getReceiveLimit ()
		{
			return RECEIVE_LIMIT;
		}

		public int getSendLimit ()
		{
			return SEND_LIMIT;
		}

		public int receive (byte[] buf, int off, int len, int waitMillis) throws IOException
		{
			byte[] datagram;
			try
			{
				// Waits up to waitMillis; a null result is a timeout, reported as -1 as
				// DatagramTransport expects.
				datagram = _incoming.poll (waitMillis, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException ex)
			{
				// Interruption is reported as an IOException so the handshake fails through its
				// normal error path.
				throw new InterruptedIOException ();
			}
			if (datagram == null)
			{
				return -1;
			}
			if (datagram == CLOSED)
			{
				// Put back so that every later or concurrent reader also sees the close.
				_incoming.add (CLOSED);
				throw new IOException ("DTLS is closed.");
			}
			// A datagram longer than len is cut short, and the rest of it is lost.
			int length = Math.min (len, datagram.length);
			System.arraycopy (datagram, 0, buf, off, length);
			return length;
		}

		public void send (byte[] buf, int off, int len) throws IOException
		{
			// Once closed, sending throws, which stops handshake retransmissions.
			if (_closed)
			{
				throw new IOException ("DTLS is closed.");
			}
			// Copied so the callback gets an array of exactly len bytes that does not share
			// storage with buf.
			byte[] datagram = new byte[len];
			System.arraycopy (buf, off, datagram, 0, len);
			_sendCallback.invoke (datagram);
		}

		public void close ()
		{
			markClosed ();
		}
	}
}
