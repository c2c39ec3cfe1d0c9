package fm.icelink;

/** Whether a stream runs plain RTP (Basic) or the extended mode with RTCP feedback. */
public enum RtpMode {
	Basic,
	Extended
}
