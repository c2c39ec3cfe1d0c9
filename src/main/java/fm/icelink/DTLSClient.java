/*
 * Runs the client side of the handshake on BouncyCastle over the transport that DTLSEndpoint
 * supplies. An anonymous DefaultTlsClient limits versions to DTLS 1.0 through 1.2 and adds
 * use_srtp with the endpoint's profiles. It records the profile the server returns, verifies the
 * server certificate, and answers a certificate request with getSigner. When the handshake
 * completes, it exports the keying material.
 */
package fm.icelink;

import java.io.IOException;
import java.util.Hashtable;

import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DTLSClientProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DatagramTransport;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;

/**
 * The DTLS client (a=setup:active): offers the SRTP protection profiles in use_srtp, checks the
 * server's certificate against its fingerprint and presents its own.
 */
class DTLSClient extends DTLSEndpoint
{
	public DTLSClient (Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
	{
		super (localCertificate, remoteFingerprintAlgorithm, remoteFingerprint, protocol);
	}

	@Override
	DTLSTransport handshake (DatagramTransport transport) throws IOException
	{
		DefaultTlsClient client = new DefaultTlsClient (getCrypto ())
		{
			@Override
			protected ProtocolVersion[] getSupportedVersions ()
			{
				return ProtocolVersion.DTLSv12.downTo (ProtocolVersion.DTLSv10);
			}

			@Override
			public Hashtable getClientExtensions () throws IOException
			{
				Hashtable extensions = TlsExtensionsUtils.ensureExtensionsInitialised (super.getClientExtensions ());
				int[] profiles = getSupportedSrtpProtectionProfiles ();
				// With null or empty profiles no use_srtp is sent, so the server can select none
				// and the selected profile stays 0.
				if (profiles != null && profiles.length > 0)
				{
					TlsSRTPUtils.addUseSRTPExtension (extensions, new UseSRTPData (profiles, TlsUtils.EMPTY_BYTES));
				}
				return extensions;
			}

			@Override
			public void processServerExtensions (Hashtable serverExtensions) throws IOException
			{
				super.processServerExtensions (serverExtensions);
				UseSRTPData srtp = TlsSRTPUtils.getUseSRTPExtension (serverExtensions);
				// The server's answer must name exactly one profile; any other count leaves the
				// selection at 0.
				if (srtp != null && srtp.getProtectionProfiles ().length == 1)
				{
					setSelectedSrtpProtectionProfile (srtp.getProtectionProfiles ()[0]);
				}
			}

			public TlsAuthentication getAuthentication ()
			{
				return new TlsAuthentication ()
				{
					public void notifyServerCertificate (TlsServerCertificate serverCertificate) throws IOException
					{
						verifyRemoteCertificate (serverCertificate.getCertificate ());
					}

					public TlsCredentials getClientCredentials (CertificateRequest certificateRequest) throws IOException
					{
						// Returns the local credentials whatever certificate types or authorities
						// the request lists; context is the client's TlsContext.
						return getSigner (context);
					}
				};
			}

			@Override
			public void notifyHandshakeComplete () throws IOException
			{
				super.notifyHandshakeComplete ();
				// Runs only once the handshake has finished, so getKeyingMaterial stays null after
				// a failed handshake.
				exportKeyingMaterial (context);
			}
		};
		// Blocks until the handshake ends; a fatal alert, such as the bad_certificate from a
		// fingerprint mismatch, is an IOException and propagates to open, which returns false.
		return new DTLSClientProtocol ().connect (client, transport);
	}
}
