/*
 * Runs the server side of the handshake on BouncyCastle, accepting on the transport that
 * DTLSEndpoint supplies. An anonymous DefaultTlsServer limits versions to DTLS 1.0 through 1.2 and
 * cipher suites to ECDHE-ECDSA. It picks an SRTP profile while reading the client's extensions and
 * echoes it in its own extensions. It requests and verifies a client certificate, signs with the
 * local certificate, and exports keying material when done. BouncyCastle processes the client
 * extensions before building the server extensions, so the selection is made before it is echoed.
 */
package fm.icelink;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.CipherSuite;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DTLSServerProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DatagramTransport;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ProtocolVersion;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;

/**
 * The DTLS server (a=setup:passive): picks the first of its SRTP protection profiles that the
 * client offers, asks for the client's certificate and checks it against the fingerprint.
 */
class DTLSServer extends DTLSEndpoint
{
	/**
	 * Only ECDSA suites are listed, so the local certificate's key must be EC;
	 * getSupportedCipherSuites drops any suite the crypto provider cannot run.
	 */
	private static final int[] CIPHER_SUITES = new int[] {
		CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
		CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
		CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,
		CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
		CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA
	};

	public DTLSServer (Certificate localCertificate, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol)
	{
		super (localCertificate, remoteFingerprintAlgorithm, remoteFingerprint, protocol);
	}

	@Override
	DTLSTransport handshake (DatagramTransport transport) throws IOException
	{
		DefaultTlsServer server = new DefaultTlsServer (getCrypto ())
		{
			@Override
			protected ProtocolVersion[] getSupportedVersions ()
			{
				return ProtocolVersion.DTLSv12.downTo (ProtocolVersion.DTLSv10);
			}

			@Override
			protected int[] getSupportedCipherSuites ()
			{
				return TlsUtils.getSupportedCipherSuites (getCrypto (), CIPHER_SUITES);
			}

			@Override
			public void processClientExtensions (Hashtable clientExtensions) throws IOException
			{
				super.processClientExtensions (clientExtensions);
				UseSRTPData srtp = TlsSRTPUtils.getUseSRTPExtension (clientExtensions);
				int[] profiles = getSupportedSrtpProtectionProfiles ();
				if (srtp != null && profiles != null)
				{
					// Server order wins: the outer loop walks the local profiles and stops once
					// one is selected. For example, local {1, 2} with offered {2, 1} selects 1. A
					// nonzero selection already present skips the loop entirely.
					for (int i = 0; i < profiles.length && getSelectedSrtpProtectionProfile () == 0; i++)
					{
						for (int offered : srtp.getProtectionProfiles ())
						{
							if (offered == profiles[i])
							{
								setSelectedSrtpProtectionProfile (offered);
							}
						}
					}
				}
			}

			@Override
			public Hashtable getServerExtensions () throws IOException
			{
				Hashtable extensions = TlsExtensionsUtils.ensureExtensionsInitialised (super.getServerExtensions ());
				// With no common profile, no use_srtp is returned and the selection stays 0.
				if (getSelectedSrtpProtectionProfile () != 0)
				{
					TlsSRTPUtils.addUseSRTPExtension (extensions, new UseSRTPData (new int[] { getSelectedSrtpProtectionProfile () }, TlsUtils.EMPTY_BYTES));
				}
				return extensions;
			}

			@Override
			public CertificateRequest getCertificateRequest ()
			{
				// Signature algorithms are listed only under DTLS 1.2, and the empty Vector names
				// no certificate authorities.
				Vector algorithms = TlsUtils.isTLSv12 (context) ? TlsUtils.getDefaultSupportedSignatureAlgorithms (context) : null;
				return new CertificateRequest (new short[] { ClientCertificateType.ecdsa_sign, ClientCertificateType.rsa_sign }, algorithms, new Vector ());
			}

			@Override
			public void notifyClientCertificate (org.bouncycastle.tls.Certificate clientCertificate) throws IOException
			{
				// A null or empty chain is rejected with bad_certificate, the same as a
				// fingerprint mismatch.
				verifyRemoteCertificate (clientCertificate);
			}

			@Override
			protected TlsCredentialedSigner getECDSASignerCredentials () throws IOException
			{
				// Supplies the signer for the ECDHE_ECDSA suites, built from the local certificate
				// and its private key.
				return getSigner (context);
			}

			@Override
			public void notifyHandshakeComplete () throws IOException
			{
				super.notifyHandshakeComplete ();
				exportKeyingMaterial (context);
			}
		};
		// Blocks until the client's handshake completes or fails; alerts propagate as an
		// IOException to open.
		return new DTLSServerProtocol ().accept (server, transport);
	}
}
