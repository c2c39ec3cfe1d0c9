package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects a media stream's RTP and RTCP packets as SRTP and SRTCP (RFC 3711), with the
 * suites that a=crypto and DTLS-SRTP negotiate: AES counter mode with 128-bit keys
 * (EncryptionMode.Default and Aes128Weak) or no cipher (NullStrong and NullWeak), each
 * authenticated with HMAC-SHA1 and an 80-bit tag (Default, NullStrong) or a 32-bit one
 * (Aes128Weak, NullWeak) on SRTP; SRTCP tags are always 80 bits. EncryptionMode.Null sends the
 * packets as they are. The key derivation rate is 0 and no MKI is used. Each SSRC keeps its own
 * rollover counter and replay list of the last 64 packet indexes.
 */
public class Encryptor
{

	private EncryptionMode _encryptionMode;
	private SessionKeys _rtpEncrypt;
	private SessionKeys _rtpDecrypt;
	private SessionKeys _rtcpEncrypt;
	private SessionKeys _rtcpDecrypt;

	/**
	 * Create an encryptor. SDES passes the local a=crypto key and salt, then the remote ones;
	 * DTLS-SRTP passes this side's write key and salt, then the peer's (RFC 5764 section 4.2).
	 * The keys are 16 bytes and the salts 14; all may be null for EncryptionMode.Null.
	 *
	 * @param protocol The stream's protocol. Only RTP streams carry packets to protect.
	 * @param encryptionMode The negotiated suite.
	 * @param encryptKey The master key of the packets this side sends.
	 * @param encryptSalt The master salt of the packets this side sends.
	 * @param decryptKey The master key of the packets this side receives.
	 * @param decryptSalt The master salt of the packets this side receives.
	 */
	public Encryptor(StreamProtocol protocol, EncryptionMode encryptionMode, byte[] encryptKey, byte[] encryptSalt, byte[] decryptKey, byte[] decryptSalt) throws Exception
	{
		_encryptionMode = encryptionMode;
		// With Null no keys are made, and every method passes packets through unchanged.
		if (encryptionMode != EncryptionMode.Null)
		{
			boolean cipher = (encryptionMode == EncryptionMode.Default || encryptionMode == EncryptionMode.Aes128Weak);
			// A 10-byte tag is 80 bits and a 4-byte tag is 32 bits.
			int tagLength = (encryptionMode == EncryptionMode.Default || encryptionMode == EncryptionMode.NullStrong) ? 10 : 4;
			_rtpEncrypt = new SessionKeys(encryptKey, encryptSalt, 0, cipher, tagLength);
			_rtpDecrypt = new SessionKeys(decryptKey, decryptSalt, 0, cipher, tagLength);
			// SRTCP uses labels 3-5 and always a 10-byte tag, even in the 32-bit modes.
			_rtcpEncrypt = new SessionKeys(encryptKey, encryptSalt, 3, cipher, 10);
			_rtcpDecrypt = new SessionKeys(decryptKey, decryptSalt, 3, cipher, 10);
		}
	}

	/**
	 * Unprotect an SRTCP packet and parse its RTCP packets.
	 *
	 * @return The packets, empty when none could be parsed, or null when the data is not RTCP.
	 * @throws Exception When the packet fails authentication or is a replay.
	 */
	public RTCPPacket[] decryptRTCP(byte[] data) throws Exception
	{
		if (!isRTCP(data))
		{
			return null;
		}
		if (_rtcpDecrypt == null)
		{
			return RTCPPacket.parseBytes(data);
		}
		// Strips the 10-byte SRTCP tag, so length then ends just after the 4-byte word holding the
		// E flag and index.
		int length = ArrayExtensions.getLength(data) - 10;
		// 12 bytes is the 8 bytes that stay in clear plus the 4-byte index word.
		if (length < 12)
		{
			throw new Exception("SRTCP packet is too short.");
		}
		// The sender SSRC sits at bytes 4-7 of the first RTCP packet.
		long ssrc = BitAssistant.toLongFromIntegerNetwork(data, 4);
		long trailer = BitAssistant.toLongFromIntegerNetwork(data, length - 4);
		// The low 31 bits are the SRTCP index; the top bit is the E (encrypted) flag.
		long index = trailer & 0x7FFFFFFFL;
		synchronized (_rtcpDecrypt)
		{
			ReplayList replayList = _rtcpDecrypt.getReplayList(ssrc);
			// Replay is checked before authentication, but an index enters the list only after its
			// tag verifies, so a forged packet cannot shut out a real one.
			if (!replayList.accepts(index))
			{
				throw new Exception("Replayed SRTCP packet.");
			}
			// -1 because the SRTCP index word is already inside the authenticated bytes; no
			// rollover counter is added.
			_rtcpDecrypt.verify(data, length, -1);
			byte[] packet = Arrays.copyOf(data, length - 4);
			// The body is decrypted only when the sender set E; otherwise it was authenticated in
			// plain text.
			if ((trailer & 0x80000000L) != 0)
			{
				// Decryption starts at byte 8, so the first RTCP header and the sender SSRC stay
				// in clear.
				_rtcpDecrypt.transform(ssrc, index, packet, 8, packet.length - 8);
			}
			replayList.add(index);
			return RTCPPacket.parseBytes(packet);
		}
	}

	/**
	 * Unprotect an SRTP packet and parse it.
	 *
	 * @return The packet, or null when the data is RTCP (RFC 5761 payload types 192-223) or,
	 *         without SRTP, no RTP packet.
	 * @throws Exception When the packet is malformed, fails authentication or is a replay.
	 */
	public RTPPacket decryptRTP(byte[] data) throws Exception
	{
		if (isRTCP(data))
		{
			return null;
		}
		if (_rtpDecrypt == null)
		{
			return RTPPacket.parseBytes(data);
		}
		// Strips the tag, so length ends at the end of the RTP packet itself.
		int length = ArrayExtensions.getLength(data) - _rtpDecrypt._tagLength;
		int headerLength = RTPPacket.getHeaderLength(data, length);
		if (headerLength < 0)
		{
			throw new Exception("Could not parse SRTP packet.");
		}
		// The SSRC sits at bytes 8-11 of the RTP header.
		long ssrc = BitAssistant.toLongFromIntegerNetwork(data, 8);
		synchronized (_rtpDecrypt)
		{
			ReplayList replayList = _rtpDecrypt.getReplayList(ssrc);
			// The 16-bit sequence number at bytes 2-3 is widened into a 48-bit index with the
			// guessed rollover counter.
			long index = replayList.estimateIndex(BitAssistant.toIntegerFromShortNetwork(data, 2));
			if (!replayList.accepts(index))
			{
				throw new Exception("Replayed SRTP packet.");
			}
			// index >>> 16 is the rollover counter, which is authenticated along with the packet;
			// index 0x10005 gives counter 1.
			_rtpDecrypt.verify(data, length, index >>> 16);
			byte[] packet = Arrays.copyOf(data, length);
			// Only the payload is decrypted; the header stays in clear.
			_rtpDecrypt.transform(ssrc, index, packet, headerLength, length - headerLength);
			// Recorded only after authentication and decryption have succeeded.
			replayList.add(index);
			return RTPPacket.parseBytes(packet);
		}
	}

	/**
	 * Derive a session key (RFC 3711 section 4.3) with the key derivation rate 0: the AES-CM
	 * keystream under the master key, started at the master salt with the label in its eighth
	 * byte.
	 *
	 * @param label 0, 1, 2 for the SRTP cipher key, auth key and salt; 3, 4, 5 for SRTCP's.
	 */
	static byte[] deriveKey(byte[] masterKey, byte[] masterSalt, int label, int length) throws GeneralSecurityException
	{
		byte[] iv = new byte[16];
		// The 14-byte salt fills bytes 0-13; bytes 14-15 stay 0 and serve as the block counter.
		System.arraycopy(masterSalt, 0, iv, 0, 14);
		// With rate 0 the key id is just the label. It lands in byte 7, which is bit 48 of the
		// 112-bit salt.
		iv[7] ^= (byte)label;
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(masterKey, "AES"), new IvParameterSpec(iv));
		// Encrypting zeros yields the raw keystream, which is the derived key.
		return cipher.doFinal(new byte[length]);
	}

	/**
	 * Protect RTCP packets as one compound SRTCP packet: encrypted after the first 8 bytes,
	 * followed by the E flag and 31-bit SRTCP index, then the authentication tag.
	 */
	public byte[] encryptRTCP(RTCPPacket[] packets) throws Exception
	{
		byte[] data = RTCPPacket.getBytesMultiple(packets);
		if (_rtcpEncrypt == null)
		{
			return data;
		}
		// The SSRC is taken from the first packet of the compound, at bytes 4-7.
		long ssrc = BitAssistant.toLongFromIntegerNetwork(data, 4);
		synchronized (_rtcpEncrypt)
		{
			ReplayList sent = _rtcpEncrypt.getReplayList(ssrc);
			// Each packet takes the next index, starting at 0 because _maxIndex starts at -1, and
			// wrapping from 2^31 - 1 back to 0.
			long index = (sent._maxIndex + 1) & 0x7FFFFFFFL;
			sent._maxIndex = index;
			if (_rtcpEncrypt._cipher != null)
			{
				_rtcpEncrypt.transform(ssrc, index, data, 8, data.length - 8);
				// The E flag is set only when the body was encrypted; the Null modes send the body
				// in clear.
				index |= 0x80000000L;
			}
			// Adds room for the 4-byte index word and the 10-byte tag.
			byte[] packet = Arrays.copyOf(data, data.length + 4 + 10);
			BitAssistant.copy(BitAssistant.getIntegerBytesFromLongNetwork(index), 0, packet, data.length, 4);
			// The tag covers the whole packet including the index word.
			BitAssistant.copy(_rtcpEncrypt.sign(packet, data.length + 4, -1), 0, packet, data.length + 4, 10);
			return packet;
		}
	}

	/**
	 * Protect an RTP packet as SRTP: the payload encrypted, then the authentication tag. The
	 * rollover counter follows the sequence numbers as they wrap.
	 */
	public byte[] encryptRTP(RTPPacket packet) throws Exception
	{
		byte[] data = packet.getBytes();
		if (_rtpEncrypt == null)
		{
			return data;
		}
		int headerLength = RTPPacket.getHeaderLength(data, data.length);
		long ssrc = packet.getSynchronizationSource();
		synchronized (_rtpEncrypt)
		{
			ReplayList sent = _rtpEncrypt.getReplayList(ssrc);
			// The counter steps up when the sequence number wraps from 65535 to 0, because the
			// estimate is taken from this SSRC's highest index.
			long index = sent.estimateIndex(packet.getSequenceNumber() & 0xFFFF);
			// Keeps the highest index, so late or resent packets do not move the counter back.
			sent._maxIndex = Math.max(sent._maxIndex, index);
			_rtpEncrypt.transform(ssrc, index, data, headerLength, data.length - headerLength);
			// The rollover counter is authenticated but never sent; the receiver must estimate the
			// same value.
			byte[] tag = _rtpEncrypt.sign(data, data.length, index >>> 16);
			byte[] protectedPacket = Arrays.copyOf(data, data.length + tag.length);
			BitAssistant.copy(tag, 0, protectedPacket, data.length, tag.length);
			return protectedPacket;
		}
	}

	public EncryptionMode getEncryptionMode()
	{
		return _encryptionMode;
	}

	/**
	 * RTP and RTCP share a port (RFC 5761): RTCP packet types put 192-223 in the second byte.
	 */
	private static boolean isRTCP(byte[] data)
	{
		// Fewer than 8 bytes cannot hold an RTCP header and SSRC, so such data is treated as RTP.
		if (data == null || ArrayExtensions.getLength(data) < 8)
		{
			return false;
		}
		int type = data[1] & 0xFF;
		// Sender and receiver reports (200, 201) fall in this range, while RTP payload types with
		// the marker bit stay below 192.
		return type >= 192 && type <= 223;
	}

	/**
	 * The session keys of one direction of SRTP or SRTCP, with the state of each SSRC.
	 */
	private static class SessionKeys
	{
		Cipher _cipher;
		SecretKeySpec _cipherKey;
		byte[] _salt;
		Mac _mac;
		int _tagLength;
		/**
		 * One entry per SSRC seen. Callers guard it by synchronizing on the owning SessionKeys.
		 */
		HashMap<Long, ReplayList> _replayLists = new HashMap<Long, ReplayList>();

		SessionKeys(byte[] masterKey, byte[] masterSalt, int labelBase, boolean cipher, int tagLength) throws GeneralSecurityException
		{
			if (cipher)
			{
				_cipher = Cipher.getInstance("AES/CTR/NoPadding");
				// labelBase is the cipher key label and labelBase + 2 the salt label: 0 and 2 for
				// SRTP, 3 and 5 for SRTCP.
				_cipherKey = new SecretKeySpec(deriveKey(masterKey, masterSalt, labelBase, 16), "AES");
				_salt = deriveKey(masterKey, masterSalt, labelBase + 2, 14);
			}
			_mac = Mac.getInstance("HmacSHA1");
			// The 20-byte auth key, the HMAC-SHA1 size, is derived even without a cipher, because
			// the Null modes still authenticate.
			_mac.init(new SecretKeySpec(deriveKey(masterKey, masterSalt, labelBase + 1, 20), "HmacSHA1"));
			_tagLength = tagLength;
		}

		ReplayList getReplayList(long ssrc)
		{
			ReplayList replayList = _replayLists.get(ssrc);
			if (replayList == null)
			{
				replayList = new ReplayList();
				_replayLists.put(ssrc, replayList);
			}
			return replayList;
		}

		/**
		 * The truncated HMAC-SHA1 of the first length bytes and, for SRTP, the rollover counter.
		 */
		byte[] sign(byte[] data, int length, long rolloverCounter)
		{
			_mac.update(data, 0, length);
			// A negative counter (SRTCP) leaves it out; for SRTP the 4-byte counter is hashed
			// after the packet.
			if (rolloverCounter >= 0)
			{
				_mac.update(BitAssistant.getIntegerBytesFromLongNetwork(rolloverCounter));
			}
			// Truncated to the 10- or 4-byte tag length.
			return Arrays.copyOf(_mac.doFinal(), _tagLength);
		}

		/**
		 * AES-CM (RFC 3711 section 4.1.1): XOR with the keystream whose IV is the session salt
		 * shifted 16 bits, XOR the SSRC shifted 64 bits, XOR the index shifted 16 bits. Without
		 * a cipher the data stays as it is.
		 */
		void transform(long ssrc, long index, byte[] data, int offset, int length) throws GeneralSecurityException
		{
			if (_cipher == null)
			{
				return;
			}
			byte[] iv = new byte[16];
			System.arraycopy(_salt, 0, iv, 0, 14);
			byte[] ssrcBytes = BitAssistant.getIntegerBytesFromLongNetwork(ssrc);
			byte[] indexBytes = BitAssistant.getLongBytesNetwork(index);
			for (int i = 0; i < 4; i++)
			{
				// The SSRC goes at bytes 4-7, which is the SSRC shifted 64 bits.
				iv[4 + i] ^= ssrcBytes[i];
			}
			for (int i = 0; i < 6; i++)
			{
				// The low 48 bits of the index go at bytes 8-13 (shifted 16 bits); bytes 14-15
				// remain the block counter.
				iv[8 + i] ^= indexBytes[2 + i];
			}
			_cipher.init(Cipher.ENCRYPT_MODE, _cipherKey, new IvParameterSpec(iv));
			// Works in place, so the caller's array is changed.
			_cipher.doFinal(data, offset, length, data, offset);
		}

		/**
		 * Check the tag that follows the first length bytes.
		 */
		void verify(byte[] data, int length, long rolloverCounter) throws Exception
		{
			byte[] tag = Arrays.copyOfRange(data, length, length + _tagLength);
			// MessageDigest.isEqual takes the same time however much of the tag matches.
			if (!MessageDigest.isEqual(tag, sign(data, length, rolloverCounter)))
			{
				throw new Exception("Packet failed authentication.");
			}
		}
	}

	/**
	 * The highest packet index of an SSRC, which holds its rollover counter and highest
	 * sequence number, and a bit for each of the 64 indexes up to it that has been received.
	 */
	private static class ReplayList
	{
		/**
		 * -1 means no packet yet, and estimateIndex then takes the sequence number as it is.
		 */
		long _maxIndex = -1;
		/**
		 * Bit n set means index _maxIndex - n has been received.
		 */
		long _received;

		boolean accepts(long index)
		{
			long age = _maxIndex - index;
			// A newer index always passes, one 64 or more behind is refused, and any other passes
			// only if its bit is clear. With max 100: 101 passes, 36 fails, 90 passes once.
			return age < 0 || (age < 64 && (_received & (1L << age)) == 0);
		}

		void add(long index)
		{
			long age = _maxIndex - index;
			if (age < 0)
			{
				// Slides the window up by the gap; a gap of 64 or more clears it. Bit 0 then marks
				// the new highest index.
				_received = (-age >= 64) ? 1 : (_received << -age) | 1;
				_maxIndex = index;
			}
			else
			{
				// An older index just sets its own bit; the highest index stays as it was.
				_received |= 1L << age;
			}
		}

		/**
		 * The index of a sequence number (RFC 3711 section 3.3.1): the rollover counter is
		 * guessed one up or down when the number is more than half the space from the highest.
		 */
		long estimateIndex(int sequenceNumber)
		{
			if (_maxIndex < 0)
			{
				// The first packet of an SSRC gets rollover counter 0.
				return sequenceNumber;
			}
			long rolloverCounter = _maxIndex >>> 16;
			long highest = _maxIndex & 0xFFFF;
			// With highest 100 and counter 1, sequence 65000 is taken as a late packet from
			// counter 0. With highest 65000, sequence 5 is taken as counter + 1.
			if (highest < 32768 && sequenceNumber - highest > 32768)
			{
				rolloverCounter--;
			}
			else if (highest >= 32768 && highest - 32768 > sequenceNumber)
			{
				rolloverCounter++;
			}
			// A counter stepped below 0 becomes 2^32 - 1 through the mask.
			return ((rolloverCounter & 0xFFFFFFFFL) << 16) | sequenceNumber;
		}
	}

}
