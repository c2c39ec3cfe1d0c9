package fm.icelink;

/** The RTP profile of a stream's m= line: Basic is the plain AVP profile, Extended the AVPF profile with RTCP feedback. */
public enum RtpMode {
	Basic,
	Extended
}
