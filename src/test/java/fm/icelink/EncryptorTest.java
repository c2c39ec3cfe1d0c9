/*
 * Checks the SRTP Encryptor against published counter-mode key-derivation vectors and a reference
 * protected packet. It then round-trips packets between two Encryptors built with mirrored key
 * pairs. The round trips cover tag checks, replay refusal, rollover past sequence number 65535 and
 * tag length per EncryptionMode. They also cover SRTCP compound packets, which the RTP decrypt
 * path does not accept.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import fm.BitAssistant;

public class EncryptorTest {
	/**
	 * A receiver lists the sender's two key/salt pairs in swapped order, so each direction uses
	 * the same key on both ends.
	 */
	private static final byte[] keyA = BitAssistant.getHexBytes ("000102030405060708090a0b0c0d0e0f");
	private static final byte[] saltA = BitAssistant.getHexBytes ("a0a1a2a3a4a5a6a7a8a9aaabacad");
	private static final byte[] keyB = BitAssistant.getHexBytes ("f0e0d0c0b0a090807060504030201000");
	private static final byte[] saltB = BitAssistant.getHexBytes ("b0b1b2b3b4b5b6b7b8b9babbbcbd");

	/**
	 * The timestamp steps by 160 per sequence number, so two packets differ only in sequence
	 * number and timestamp.
	 */
	private static RTPPacket packet (int sequenceNumber) {
		RTPPacket packet = new RTPPacket (new byte[] { 9, 8, 7, 6, 5, 4, 3, 2, 1 });
		packet.setPayloadType ((byte) 96);
		packet.setSequenceNumber (sequenceNumber);
		packet.setTimestamp (160L * sequenceNumber);
		packet.setSynchronizationSource (0xCAFEBABEL);
		return packet;
	}

	/**
	 * Any Exception counts as a refusal. fail throws an AssertionError, which is an Error, so this
	 * catch does not swallow it.
	 */
	private static void assertRefused (Encryptor encryptor, byte[] data) {
		try {
			encryptor.decryptRTP (data);
			fail ("accepted");
		} catch (Exception expected) {
		}
	}

	@Test
	public void aesCmKeystreamAndKeyDerivationMatchReferenceVectors () throws Exception {
		// RFC 3711 B.2: with label 0 the derivation IV is the B.2 counter itself
		assertEquals ("e03ead0935c95e80e166b16dd92b4eb4d23513162b02d0f72a43a2fe4a5f97ab",
			BitAssistant.getHexString (Encryptor.deriveKey (BitAssistant.getHexBytes ("2B7E151628AED2A6ABF7158809CF4F3C"), BitAssistant.getHexBytes ("F0F1F2F3F4F5F6F7F8F9FAFBFCFD"), 0, 32)));
		// RFC 3711 B.3
		byte[] masterKey = BitAssistant.getHexBytes ("E1D1A04BBDFB00F95C07463AF37BB78B");
		byte[] masterSalt = BitAssistant.getHexBytes ("0EC675AD498AFEEBB6960B3AABE6");
		// Labels 0, 1 and 2 derive the session encryption key, authentication key and salt, which
		// is why the lengths asked for are 16, 20 and 14 bytes.
		assertEquals ("c617d7d9a8c66b8fb01db5818865570e", BitAssistant.getHexString (Encryptor.deriveKey (masterKey, masterSalt, 0, 16)));
		assertEquals ("cebe4ab1fe3776777c465212694ad1a2fe4a7645", BitAssistant.getHexString (Encryptor.deriveKey (masterKey, masterSalt, 1, 20)));
		assertEquals ("304e24d1266d80b4aee89eba9ff3", BitAssistant.getHexString (Encryptor.deriveKey (masterKey, masterSalt, 2, 14)));
		// the AES_CM_128_HMAC_SHA1_80 reference packet of libsrtp's test driver, same master key and salt
		Encryptor encryptor = new Encryptor (StreamProtocol.Rtp, EncryptionMode.Default, masterKey, masterSalt, masterKey, masterSalt);
		RTPPacket plain = RTPPacket.parseBytes (BitAssistant.getHexBytes ("800f1234decafbadcafebabeabababababababababababababababab"));
		// The 12-byte header passes through unchanged, the 16 payload bytes become 16 bytes of
		// ciphertext, and a 10-byte tag follows.
		assertEquals ("800f1234decafbadcafebabe4e55dc4ce79978d88ca4d215949d2402b78d6acc99ea179b8dbb", BitAssistant.getHexString (encryptor.encryptRTP (plain)));
	}

	@Test
	public void srtpUnprotectsAcrossRolloverAndRefusesTamperingAndReplays () throws Exception {
		Encryptor sender = new Encryptor (StreamProtocol.Rtp, EncryptionMode.Default, keyA, saltA, keyB, saltB);
		Encryptor receiver = new Encryptor (StreamProtocol.Rtp, EncryptionMode.Default, keyB, saltB, keyA, saltA);
		byte[] plain = packet (65535).getBytes ();
		byte[] protectedPacket = sender.encryptRTP (packet (65535));
		// The ten extra bytes are the 80-bit authentication tag of the default mode.
		assertEquals (plain.length + 10, protectedPacket.length);
		assertFalse (Arrays.equals (plain, Arrays.copyOf (protectedPacket, plain.length)));

		byte[] tampered = protectedPacket.clone ();
		// Byte 14 lies in the encrypted payload just after the 12-byte header, so flipping one bit
		// there must fail the tag check.
		tampered[14] ^= 1;
		assertRefused (receiver, tampered);
		// The genuine packet is still accepted after a tampered copy with the same index was
		// refused, so a failed check does not mark that index as seen.
		assertArrayEquals (plain, receiver.decryptRTP (protectedPacket).getBytes ());
		assertRefused (receiver, protectedPacket);

		// the rollover counter steps on both sides when the sequence number wraps
		assertArrayEquals (packet (0).getBytes (), receiver.decryptRTP (sender.encryptRTP (packet (0))).getBytes ());
		assertArrayEquals (packet (1).getBytes (), receiver.decryptRTP (sender.encryptRTP (packet (1))).getBytes ());

		// a 32-bit tag for Aes128Weak, and nothing added without SRTP
		assertEquals (plain.length + 4, new Encryptor (StreamProtocol.Rtp, EncryptionMode.Aes128Weak, keyA, saltA, keyB, saltB).encryptRTP (packet (5)).length);
		// Null mode takes no keys, so all four may be null, and the output is exactly the plain
		// packet bytes.
		assertArrayEquals (plain, new Encryptor (StreamProtocol.Rtp, EncryptionMode.Null, null, null, null, null).encryptRTP (packet (65535)));
	}

	@Test
	public void srtcpRoundTripIsTellableFromSrtpAndRefusesReplays () throws Exception {
		Encryptor sender = new Encryptor (StreamProtocol.Rtp, EncryptionMode.Default, keyA, saltA, keyB, saltB);
		Encryptor receiver = new Encryptor (StreamProtocol.Rtp, EncryptionMode.Default, keyB, saltB, keyA, saltA);
		RTCPRrPacket report = new RTCPRrPacket (0x1234L);
		RTCPByePacket bye = new RTCPByePacket (new long[] { 0x1234L });
		bye.setReasonForLeaving ("bye");
		byte[] data = sender.encryptRTCP (new RTCPPacket[] { report, bye });

		// The RTP path returns null for SRTCP bytes instead of throwing, and that is how the two
		// kinds are told apart.
		assertNull (receiver.decryptRTP (data));
		RTCPPacket[] packets = receiver.decryptRTCP (data);
		assertEquals (2, packets.length);
		assertEquals (0x1234L, ((RTCPRrPacket) packets[0]).getSynchronizationSource ());
		assertEquals ("bye", ((RTCPByePacket) packets[1]).getReasonForLeaving ());
		try {
			receiver.decryptRTCP (data);
			fail ("replay accepted");
		} catch (Exception expected) {
		}
	}
}
