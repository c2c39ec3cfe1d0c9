/*
 * Converts the audio/video setup arguments, data-channel descriptions and local-start argument
 * types to strings and back by handing per-type callbacks to fm.Serializer. Each public
 * deserialize method gives the library a factory that builds a default instance and a callback
 * that matches one key and writes its parsed value onto that instance. Each public serialize
 * method gives it a callback that fills a string map. Paired serialize and deserialize callbacks
 * use the same key names; nested objects and enums are stored as strings made by the matching
 * helper in this class. The three LocalStart*Args types share the BaseMediaArgs callbacks, and the
 * failure variant adds an exception message key.
 */
package fm.icelink.webrtc;

import fm.DeserializeCallback;
import fm.EmptyFunction;
import fm.HashMapExtensions;
import fm.NullableBoolean;
import fm.NullableInteger;
import fm.NullableLong;
import fm.SerializeCallback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializes and deserializes objects.
 */
class Serializer
{
	/**
	 * Every other member is static, so an instance holds no state and is never needed to call
	 * them.
	 */
	public Serializer()
	{
	}

	/*
	 * FUNCTIONS
	 */

	static AudioCaptureInitializeArgs createAudioCaptureInitializeArgs()
	{
		// These factories supply the blank instance that a deserialize callback fills in; any
		// field whose key is absent or unparsable keeps whatever value the constructor gave it.
		return new AudioCaptureInitializeArgs();
	}

	static AudioRenderInitializeArgs createAudioRenderInitializeArgs()
	{
		return new AudioRenderInitializeArgs();
	}

	static DataChannelInfo createDataChannelInfo()
	{
		// The constructor needs a label, so the instance starts with an empty one, which a "label"
		// entry in the input then replaces.
		return new DataChannelInfo("");
	}

	static DataChannelReceiveArgs createDataChannelReceiveArgs()
	{
		return new DataChannelReceiveArgs();
	}

	static LocalStartArgs createLocalStartArgs()
	{
		return new LocalStartArgs();
	}

	static LocalStartFailureArgs createLocalStartFailureArgs()
	{
		return new LocalStartFailureArgs();
	}

	static LocalStartSuccessArgs createLocalStartSuccessArgs()
	{
		return new LocalStartSuccessArgs();
	}

	static ReliableDataChannel createReliableDataChannel() 
	{
		// Built with false and two empty strings; the "label", "subprotocol", "identifier" and
		// "unordered" keys in deserializeReliableDataChannelCallback overwrite these when they
		// appear in the input.
		return new ReliableDataChannel(false, "", "");
	}

	static ReliableDataReceiveArgs createReliableDataReceiveArgs()
	{
		return new ReliableDataReceiveArgs();
	}

	static VideoCaptureInitializeArgs createVideoCaptureInitializeArgs()
	{
		return new VideoCaptureInitializeArgs();
	}

	static VideoRenderInitializeArgs createVideoRenderInitializeArgs()
	{
		return new VideoRenderInitializeArgs();
	}

	/*
	 * AudioCaptureInitializeArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static AudioCaptureInitializeArgs deserializeAudioCaptureInitializeArgs(String data) throws Exception
	{
		// The library receives the raw string, a factory for the empty target object and a per-key
		// callback, and returns the object the callback has filled; the other deserialize methods
		// below repeat this shape with their own type.
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<AudioCaptureInitializeArgs>()
		{
			public AudioCaptureInitializeArgs invoke()
			{
				// Starts as null so that, if the factory throws, the catch leaves null as the
				// value handed back to the library instead of propagating the exception.
				AudioCaptureInitializeArgs result = null;
				try
				{
					result = Serializer.createAudioCaptureInitializeArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<AudioCaptureInitializeArgs>()
		{
			public void invoke(AudioCaptureInitializeArgs obj, String key, String val)
			{
				try
				{
					// Delegates to the typed static callback so the same key handling can be
					// reused; an exception raised for one key is caught here and goes no further.
					deserializeAudioCaptureInitializeArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Matches one key at a time in an if/else chain, so a key that matches none of the names is
	 * ignored and leaves the object as it was.
	 */
	static void deserializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, String key, String val)
	{
		// key is the receiver of equals here, so it must be non-null; the render callbacks below
		// write the literal first and tolerate a null key.
		if (key.equals("deviceNumber"))
		{
			// The device number is stored as the whole nullable value, so an input value that
			// parses to no value clears the device number instead of being skipped.
			obj.setDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("clockRate"))
		{
			// Plain int fields are set only when the parse produced a value, so an unparsable
			// "clockRate" keeps the constructor default rather than failing.
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setClockRate(tmpVal.getValue());
			}
		}
		else if (key.equals("channels"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setChannels(tmpVal.getValue());
			}
		}
		else if (key.equals("video"))
		{
			// Same guard for booleans: only a value that parses to true or false changes the video
			// flag.
			NullableBoolean tmpVal = fm.Serializer.deserializeBoolean(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideo(tmpVal.getValue());
			}
		}
		else if (key.equals("videoDeviceNumber"))
		{
			// Like deviceNumber above, the nullable result is stored as is, so it can reset the
			// video device number to no value.
			obj.setVideoDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("videoWidth"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoWidth(tmpVal.getValue());
			}
		}
		else if (key.equals("videoHeight"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoHeight(tmpVal.getValue());
			}
		}
		else if (key.equals("videoFrameRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoFrameRate(tmpVal.getValue());
			}
		}
		else if (key.equals("videoClockRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoClockRate(tmpVal.getValue());
			}
		}
	}

	/*
	 * AudioRenderInitializeArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static AudioRenderInitializeArgs deserializeAudioRenderInitializeArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<AudioRenderInitializeArgs>()
		{
			public AudioRenderInitializeArgs invoke()
			{
				AudioRenderInitializeArgs result = null;
				try
				{
					result = Serializer.createAudioRenderInitializeArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<AudioRenderInitializeArgs>()
		{
			public void invoke(AudioRenderInitializeArgs obj, String key, String val)
			{
				try
				{
					deserializeAudioRenderInitializeArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Only two keys are recognised here; anything else in the input, including the video keys of
	 * the capture type, is ignored.
	 */
	static void deserializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, String key, String val)
	{
		// Putting the literal first means a null key simply fails every comparison instead of
		// throwing.
		if ("clockRate".equals(key))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setClockRate(tmpVal.getValue());
			}
		}
		else if ("channels".equals(key))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setChannels(tmpVal.getValue());
			}
		}
	}

	/*
	 * BaseMediaArgs
	 */

	// no deserialize method here, only a callback used by the
	// LocalStart*Args callbacks

	static void deserializeBaseMediaArgsCallback(BaseMediaArgs obj, String key, String val) throws Exception
	{
		// Shared by the LocalStart, LocalStartSuccess and LocalStartFailure callbacks, which pass
		// their objects in as BaseMediaArgs so one key table covers all three.
		if (key.equals("audio"))
		{
			NullableBoolean tmpVal = fm.Serializer.deserializeBoolean(val);
			if (tmpVal.getHasValue())
			{
				obj.setAudio(tmpVal.getValue());
			}
		}
		else if (key.equals("video"))
		{
			NullableBoolean tmpVal = fm.Serializer.deserializeBoolean(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideo(tmpVal.getValue());
			}
		}
		else if (key.equals("videoWidth"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoWidth(tmpVal.getValue());
			}
		}
		else if (key.equals("videoHeight"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoHeight(tmpVal.getValue());
			}
		}
		else if (key.equals("videoFrameRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setVideoFrameRate(tmpVal.getValue());
			}
		}
		else if (key.equals("audioDeviceNumber"))
		{
			// Device numbers keep their nullable form, matching serializeBaseMediaArgsCallback,
			// which writes them only when they hold a value.
			obj.setAudioDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("videoDeviceNumber"))
		{
			obj.setVideoDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("defaultVideoScale"))
		{
			// The value is itself a serialized string that deserializeLayoutScale turns back into
			// an enum, with Contain for names it does not know.
			obj.setDefaultVideoScale(deserializeLayoutScale(val));
		}
		else if (key.equals("defaultVideoPreviewScale"))
		{
			obj.setDefaultVideoPreviewScale(deserializeLayoutScale(val));
		}
		else if (key.equals("defaultVideoSource"))
		{
			// Unknown or missing source names come back as Camera, through the fallback in
			// deserializeVideoSource.
			obj.setDefaultVideoSource(deserializeVideoSource(val));
		}
	}

	/*
	 * DataChannelInfo
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static DataChannelInfo deserializeDataChannelInfo(String data) throws Exception
	{
		// Uses deserializeObject rather than the Fast variant the capture and local-start types
		// use; the two array methods and the receive-args types also use the non-Fast forms, so
		// swapping one side without the other could change how strings written by the matching
		// serialize method are read.
		return fm.Serializer.deserializeObject(data, new EmptyFunction<DataChannelInfo>()
		{
			public DataChannelInfo invoke()
			{
				DataChannelInfo result = null;
				try
				{
					result = Serializer.createDataChannelInfo();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<DataChannelInfo>()
		{
			public void invoke(DataChannelInfo obj, String key, String val)
			{
				try
				{
					deserializeDataChannelInfoCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Deserializes an array of objects.
	 * @param data The serialized data.
	 * @return An array of objects.
	 */
	public static DataChannelInfo[] deserializeDataChannelInfoArray(String data) throws Exception
	{
		// Same factory and callback as the single-object form, but the library builds one new
		// DataChannelInfo per element of the serialized array.
		ArrayList<DataChannelInfo> result = fm.Serializer.deserializeObjectArray(data, new EmptyFunction<DataChannelInfo>()
		{
			public DataChannelInfo invoke()
			{
				DataChannelInfo result = null;
				try
				{
					result = Serializer.createDataChannelInfo();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<DataChannelInfo>()
		{
			public void invoke(DataChannelInfo obj, String key, String val)
			{
				try
				{
					deserializeDataChannelInfoCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
		// A null list from the library becomes a null array; otherwise the list is copied into a
		// correctly sized array, so an input of two objects yields an array of length two.
		return result == null ? null : result.toArray(new DataChannelInfo[0]);
	}

	static void deserializeDataChannelInfoCallback(DataChannelInfo obj, String key, String val) throws Exception
	{
		// The label string replaces the empty label set by createDataChannelInfo.
		if ("label".equals(key))
		{
			obj.setLabel(fm.Serializer.deserializeString(val));
		}
		else if ("ssrc".equals(key))
		{
			// The "ssrc" key is parsed as a long and written through setSynchronizationSource, so
			// the wire name differs from the property name.
			NullableLong tmpVal = fm.Serializer.deserializeLong(val);
			if (tmpVal.getHasValue())
			{
				obj.setSynchronizationSource(tmpVal.getValue());
			}
		}
		else if ("cname".equals(key))
		{
			// cname is set from the decoded string, whatever deserializeString returns for it.
			obj.setCname(fm.Serializer.deserializeString(val));
		}
	}

	/*
	 * DataChannelReceiveArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static DataChannelReceiveArgs deserializeDataChannelReceiveArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObject(data, new EmptyFunction<DataChannelReceiveArgs>()
		{
			public DataChannelReceiveArgs invoke()
			{
				DataChannelReceiveArgs result = null;
				try
				{
					result = Serializer.createDataChannelReceiveArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<DataChannelReceiveArgs>()
		{
			public void invoke(DataChannelReceiveArgs obj, String key, String val)
			{
				try
				{
					deserializeDataChannelReceiveArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void deserializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, String key, String val) throws Exception
	{
		// The value for "channelInfo" is a complete serialized DataChannelInfo, as written by
		// serializeDataChannelReceiveArgsCallback, so it is parsed again with
		// deserializeDataChannelInfo.
		if ("channelInfo".equals(key))
		{
			obj.setChannelInfo(deserializeDataChannelInfo(val));
		}
		else if ("data".equals(key))
		{
			obj.setData(fm.Serializer.deserializeString(val));
		}
	}

	/*
	 * LayoutScale
	 */

	public static LayoutScale deserializeLayoutScale(String data) throws Exception
	{
		// The enum travels as a serialized string, so it is decoded first and then compared by
		// name.
		String name = fm.Serializer.deserializeString(data);
		// Names are compared in order, with Contain as the default: "cover" gives Cover, while an
		// unrecognised "fill" falls through every test and also gives Contain, just as "contain"
		// does.
		return name.equals("contain") ? LayoutScale.Contain :
			name.equals("cover") ? LayoutScale.Cover :
			name.equals("stretch") ? LayoutScale.Stretch :
			LayoutScale.Contain;
	}

	/*
	 * LocalStartArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static LocalStartArgs deserializeLocalStartArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<LocalStartArgs>()
		{
			public LocalStartArgs invoke()
			{
				LocalStartArgs result = null;
				try
				{
					result = Serializer.createLocalStartArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<LocalStartArgs>()
		{
			public void invoke(LocalStartArgs obj, String key, String val)
			{
				try
				{
					deserializeLocalStartArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void deserializeLocalStartArgsCallback(LocalStartArgs obj, String key, String val) throws Exception
	{
		// LocalStartArgs adds no keys of its own, so the base media table handles every entry.
		deserializeBaseMediaArgsCallback(obj, key, val);
	}

	/*
	 * LocalStartFailureArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static LocalStartFailureArgs deserializeLocalStartFailureArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<LocalStartFailureArgs>()
		{
			public LocalStartFailureArgs invoke()
			{
				LocalStartFailureArgs result = null;
				try
				{
					result = Serializer.createLocalStartFailureArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<LocalStartFailureArgs>()
		{
			public void invoke(LocalStartFailureArgs obj, String key, String val)
			{
				try
				{
					deserializeLocalStartFailureArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void deserializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, String key, String val) throws Exception
	{
		// The failure type checks its one extra key first and passes all other keys to the base
		// table.
		if ("exceptionMessage".equals(key))
		{
			// Only the message string is carried, so the rebuilt object is a plain Exception with
			// that message; the original exception class and stack trace are not restored.
			obj.setException(new Exception(fm.Serializer.deserializeString(val)));
		}
		else
		{
			// Keys other than "exceptionMessage" fall through to the shared audio, video, size and
			// device handling.
			deserializeBaseMediaArgsCallback(obj, key, val);
		}
	}

	/*
	 * LocalStartSuccessArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static LocalStartSuccessArgs deserializeLocalStartSuccessArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<LocalStartSuccessArgs>()
		{
			public LocalStartSuccessArgs invoke()
			{
				LocalStartSuccessArgs result = null;
				try
				{
					result = Serializer.createLocalStartSuccessArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<LocalStartSuccessArgs>()
		{
			public void invoke(LocalStartSuccessArgs obj, String key, String val)
			{
				try
				{
					deserializeLocalStartSuccessArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void deserializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, String key, String val) throws Exception
	{
		// Like LocalStartArgs, the success type relies entirely on the base media keys.
		deserializeBaseMediaArgsCallback(obj, key, val);
	}

	/*
	 * ReliableDataChannel
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static ReliableDataChannel deserializeReliableDataChannel(String data) throws Exception
	{
		// Uses the non-Fast deserializeObject form, the same one serializeReliableDataChannel
		// pairs with on the writing side.
		return fm.Serializer.deserializeObject(data, new EmptyFunction<ReliableDataChannel>()
		{
			public ReliableDataChannel invoke()
			{
				ReliableDataChannel result = null;
				try
				{
					result = Serializer.createReliableDataChannel();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<ReliableDataChannel>()
		{
			public void invoke(ReliableDataChannel obj, String key, String val)
			{
				try
				{
					deserializeReliableDataChannelCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Deserializes an array of objects.
	 * @param data The serialized data.
	 * @return An array of objects.
	 */
	public static ReliableDataChannel[] deserializeReliableDataChannelArray(String data) throws Exception
	{
		// Each element gets its own instance from createReliableDataChannel before its keys are
		// applied.
		ArrayList<ReliableDataChannel> result = fm.Serializer.deserializeObjectArray(data, new EmptyFunction<ReliableDataChannel>()
		{
			public ReliableDataChannel invoke()
			{
				ReliableDataChannel result = null;
				try
				{
					result = Serializer.createReliableDataChannel();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<ReliableDataChannel>()
		{
			public void invoke(ReliableDataChannel obj, String key, String val)
			{
				try
				{
					deserializeReliableDataChannelCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
		// A null list maps to a null array; a list of three channels yields an array of length
		// three.
		return result == null ? null : result.toArray(new ReliableDataChannel[0]);
	}

	static void deserializeReliableDataChannelCallback(ReliableDataChannel obj, String key, String val) throws Exception
	{
		// Label, subprotocol and identifier are decoded strings that replace the empty strings
		// given to the constructor.
		if ("label".equals(key))
		{
			obj.setLabel(fm.Serializer.deserializeString(val));
		}
		else if ("subprotocol".equals(key))
		{
			obj.setSubprotocol(fm.Serializer.deserializeString(val));
		}
		else if ("identifier".equals(key))
		{
			obj.setIdentifier(fm.Serializer.deserializeString(val));
		}
		else if ("unordered".equals(key))
		{
			// unordered changes only if the value parses as a boolean; otherwise it stays false
			// from createReliableDataChannel.
			NullableBoolean tmpVal = fm.Serializer.deserializeBoolean(val);
			if (tmpVal.getHasValue())
			{
				obj.setUnordered(tmpVal.getValue());
			}
		}
	}

	/*
	 * ReliableDataReceiveArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static ReliableDataReceiveArgs deserializeReliableDataReceiveArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObject(data, new EmptyFunction<ReliableDataReceiveArgs>()
		{
			public ReliableDataReceiveArgs invoke()
			{
				ReliableDataReceiveArgs result = null;
				try
				{
					result = Serializer.createReliableDataReceiveArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<ReliableDataReceiveArgs>()
		{
			public void invoke(ReliableDataReceiveArgs obj, String key, String val)
			{
				try
				{
					deserializeReliableDataReceiveArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void deserializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, String key, String val) throws Exception
	{
		if ("channel".equals(key))
		{
			// The "channel" value is a full serialized ReliableDataChannel, as written by
			// serializeReliableDataReceiveArgsCallback, and is parsed again with
			// deserializeReliableDataChannel.
			obj.setChannel(deserializeReliableDataChannel(val));
		}
		else if ("dataString".equals(key))
		{
			// Text payloads and byte payloads use separate keys, so a message can carry either or
			// both.
			obj.setDataString(fm.Serializer.deserializeString(val));
		}
		else if ("dataBytes".equals(key))
		{
			// Bytes are carried as a base64 string inside a serialized string; decoding reverses
			// the two steps applied in serializeReliableDataReceiveArgsCallback.
			obj.setDataBytes(fm.Crypto.base64Decode(fm.Serializer.deserializeString(val)));
		}
	}

	/*
	 * VideoCaptureInitializeArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static VideoCaptureInitializeArgs deserializeVideoCaptureInitializeArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<VideoCaptureInitializeArgs>()
		{
			public VideoCaptureInitializeArgs invoke()
			{
				VideoCaptureInitializeArgs result = null;
				try
				{
					result = Serializer.createVideoCaptureInitializeArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<VideoCaptureInitializeArgs>()
		{
			public void invoke(VideoCaptureInitializeArgs obj, String key, String val)
			{
				try
				{
					deserializeVideoCaptureInitializeArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * As in the audio capture callback, key is the receiver of equals and must be non-null.
	 */
	static void deserializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, String key, String val)
	{
		if (key.equals("deviceNumber"))
		{
			// Stored as the full nullable value, so a value that does not parse to an integer
			// leaves the device number without a value.
			obj.setDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("width"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setWidth(tmpVal.getValue());
			}
		}
		else if (key.equals("height"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setHeight(tmpVal.getValue());
			}
		}
		else if (key.equals("frameRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setFrameRate(tmpVal.getValue());
			}
		}
		else if (key.equals("clockRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setClockRate(tmpVal.getValue());
			}
		}
		else if (key.equals("audio"))
		{
			NullableBoolean tmpVal = fm.Serializer.deserializeBoolean(val);
			if (tmpVal.getHasValue())
			{
				obj.setAudio(tmpVal.getValue());
			}
		}
		else if (key.equals("audioDeviceNumber"))
		{
			// The audio device number follows the same nullable rule as deviceNumber.
			obj.setAudioDeviceNumber(fm.Serializer.deserializeInteger(val));
		}
		else if (key.equals("audioChannels"))
		{
			// Channel and clock-rate ints only change when the parse yields a value, keeping
			// constructor defaults otherwise.
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setAudioChannels(tmpVal.getValue());
			}
		}
		else if (key.equals("audioClockRate"))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setAudioClockRate(tmpVal.getValue());
			}
		}
	}

	/*
	 * VideoRenderInitializeArgs
	 */

	/**
	 * Deserializes an object.
	 * @param data The serialized data.
	 * @return An object.
	 */
	public static VideoRenderInitializeArgs deserializeVideoRenderInitializeArgs(String data) throws Exception
	{
		return fm.Serializer.deserializeObjectFast(data, new EmptyFunction<VideoRenderInitializeArgs>()
		{
			public VideoRenderInitializeArgs invoke()
			{
				VideoRenderInitializeArgs result = null;
				try
				{
					result = Serializer.createVideoRenderInitializeArgs();
				}
				catch (Exception ex)
				{
				}
				return result;
			}
		}, new DeserializeCallback<VideoRenderInitializeArgs>()
		{
			public void invoke(VideoRenderInitializeArgs obj, String key, String val)
			{
				try
				{
					deserializeVideoRenderInitializeArgsCallback(obj, key, val);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Only "clockRate" is recognised for render arguments; all other keys are ignored.
	 */
	static void deserializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, String key, String val)
	{
		if ("clockRate".equals(key))
		{
			NullableInteger tmpVal = fm.Serializer.deserializeInteger(val);
			if (tmpVal.getHasValue())
			{
				obj.setClockRate(tmpVal.getValue());
			}
		}
	}

	/*
	 * VideoSource
	 */

	public static VideoSource deserializeVideoSource(String data) throws Exception
	{
		// The source name is decoded from its serialized string before comparison.
		String name = fm.Serializer.deserializeString(data);
		// "screen" gives Screen; "camera" and any other name, such as "window", give Camera.
		return name.equals("camera") ? VideoSource.Camera :
			name.equals("screen") ? VideoSource.Screen :
			VideoSource.Camera;
	}

	/*
	 * AudioCaptureInitializeArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeAudioCaptureInitializeArgs(final AudioCaptureInitializeArgs obj)
	{
		// The library passes the object and a string map to the callback and builds the result
		// from what the callback puts into the map.
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<AudioCaptureInitializeArgs>()
		{
			public void invoke(AudioCaptureInitializeArgs obj, HashMap<String, String> data)
			{
				try
				{
					// The typed callback below does the writing; if it throws, entries it already
					// added stay in the map and the rest are skipped.
					serializeAudioCaptureInitializeArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Plain int and boolean fields are written on every call, while the two device numbers appear
	 * only when set, so deserializing leaves absent device numbers untouched.
	 */
	static void serializeAudioCaptureInitializeArgsCallback(AudioCaptureInitializeArgs obj, HashMap<String, String> data)
	{
		// Skipping the key when there is no value means the reader never sees it, so the nullable
		// device number keeps its default.
		if (obj.getDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("deviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
		}
		// Primitive values are wrapped in NullableInteger because the library's integer serializer
		// takes the nullable type.
		HashMapExtensions.getItem(data).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
		HashMapExtensions.getItem(data).put("channels", fm.Serializer.serializeInteger(new NullableInteger(obj.getChannels())));
		// Written under the same "video" key that deserializeAudioCaptureInitializeArgsCallback
		// reads back as a boolean.
		HashMapExtensions.getItem(data).put("video", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getVideo())));
		if (obj.getVideoDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("videoDeviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoDeviceNumber().getValue())));
		}
		HashMapExtensions.getItem(data).put("videoWidth", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoWidth())));
		HashMapExtensions.getItem(data).put("videoHeight", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoHeight())));
		HashMapExtensions.getItem(data).put("videoFrameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoFrameRate())));
		HashMapExtensions.getItem(data).put("videoClockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoClockRate())));
	}

	/*
	 * AudioRenderInitializeArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeAudioRenderInitializeArgs(final AudioRenderInitializeArgs obj)
	{
		// Uses the Fast form, as deserializeAudioRenderInitializeArgs does on the reading side.
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<AudioRenderInitializeArgs>()
		{
			public void invoke(AudioRenderInitializeArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeAudioRenderInitializeArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Writes exactly the two keys that the render deserialize callback recognises.
	 */
	static void serializeAudioRenderInitializeArgsCallback(AudioRenderInitializeArgs obj, HashMap<String, String> data)
	{
		HashMapExtensions.getItem(data).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
		HashMapExtensions.getItem(data).put("channels", fm.Serializer.serializeInteger(new NullableInteger(obj.getChannels())));
	}

	/*
	 * BaseMediaArgs
	 */

	// no serialize method here, only a callback used by the
	// LocalStart*Args callbacks

	static void serializeBaseMediaArgsCallback(BaseMediaArgs obj, HashMap<String, String> data)
	{
		// Booleans and the size and frame-rate ints are always present in the output for every
		// LocalStart*Args variant.
		HashMapExtensions.getItem(data).put("audio", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getAudio())));
		HashMapExtensions.getItem(data).put("video", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getVideo())));
		HashMapExtensions.getItem(data).put("videoWidth", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoWidth())));
		HashMapExtensions.getItem(data).put("videoHeight", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoHeight())));
		HashMapExtensions.getItem(data).put("videoFrameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getVideoFrameRate())));
		// Enum fields are converted by serializeLayoutScale and serializeVideoSource, whose output
		// strings the deserialize helpers map back by name.
		HashMapExtensions.getItem(data).put("defaultVideoScale", serializeLayoutScale(obj.getDefaultVideoScale()));
		HashMapExtensions.getItem(data).put("defaultVideoPreviewScale", serializeLayoutScale(obj.getDefaultVideoPreviewScale()));
		HashMapExtensions.getItem(data).put("defaultVideoSource", serializeVideoSource(obj.getDefaultVideoSource()));
		// Device numbers go out only when they hold a value, and they are passed directly because
		// they are already nullable.
		if (obj.getAudioDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("audioDeviceNumber", fm.Serializer.serializeInteger(obj.getAudioDeviceNumber()));
		}
		if (obj.getVideoDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("videoDeviceNumber", fm.Serializer.serializeInteger(obj.getVideoDeviceNumber()));
		}
	}

	/*
	 * DataChannelInfo
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeDataChannelInfo(final DataChannelInfo obj)
	{
		// Pairs with deserializeDataChannelInfo, which reads with the non-Fast deserializeObject.
		return fm.Serializer.serializeObject(obj, new SerializeCallback<DataChannelInfo>()
		{
			public void invoke(DataChannelInfo obj, HashMap<String, String> data)
			{
				try
				{
					serializeDataChannelInfoCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Serializes an array of objects.
	 * @param array An array of objects.
	 * @return The serialized data.
	 */
	public static String serializeDataChannelInfoArray(DataChannelInfo[] array)
	{
		// One callback call fills the map for each element, and the library combines the results
		// into one serialized array.
		return fm.Serializer.serializeObjectArray(array, new SerializeCallback<DataChannelInfo>()
		{
			public void invoke(DataChannelInfo obj, HashMap<String, String> data)
			{
				try
				{
					serializeDataChannelInfoCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Strings are written only when non-null, while the synchronization source is written on each
	 * call as a long under the key "ssrc".
	 */
	static void serializeDataChannelInfoCallback(DataChannelInfo obj, HashMap<String, String> data)
	{
		// label
		if (obj.getLabel() != null)
		{
			// A null label is left out entirely, so the reader keeps the empty label set by
			// createDataChannelInfo.
			HashMapExtensions.getItem(data).put("label", fm.Serializer.serializeString(obj.getLabel()));
		}

		// synchronizationSource
		HashMapExtensions.getItem(data).put("ssrc", fm.Serializer.serializeLong(new NullableLong(obj.getSynchronizationSource())));

		// cname
		if (obj.getCname() != null)
		{
			// A null cname is likewise omitted rather than written as an empty value.
			HashMapExtensions.getItem(data).put("cname", fm.Serializer.serializeString(obj.getCname()));
		}
	}

	/*
	 * DataChannelReceiveArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeDataChannelReceiveArgs(final DataChannelReceiveArgs obj)
	{
		// Uses the non-Fast form to match deserializeDataChannelReceiveArgs.
		return fm.Serializer.serializeObject(obj, new SerializeCallback<DataChannelReceiveArgs>()
		{
			public void invoke(DataChannelReceiveArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeDataChannelReceiveArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void serializeDataChannelReceiveArgsCallback(DataChannelReceiveArgs obj, HashMap<String, String> data)
	{
		// The channel info is nested: its own serialized string becomes the value of
		// "channelInfo", which the reader parses again.
		if (obj.getChannelInfo() != null)
		{
			HashMapExtensions.getItem(data).put("channelInfo", serializeDataChannelInfo(obj.getChannelInfo()));
		}
		// Missing payload text means no "data" key at all.
		if (obj.getData() != null)
		{
			HashMapExtensions.getItem(data).put("data", fm.Serializer.serializeString(obj.getData()));
		}
	}

	/*
	 * LayoutScale
	 */

	public static String serializeLayoutScale(LayoutScale val)
	{
		// Starts as null, so a LayoutScale value other than the three listed reaches
		// serializeString as null.
		String name = null;
		if (val == LayoutScale.Contain)
		{
			// These lowercase names must stay equal to the ones deserializeLayoutScale compares
			// against, or round trips will fall back to Contain.
			name = "contain";
		}
		else if (val == LayoutScale.Cover)
		{
			name = "cover";
		}
		else if (val == LayoutScale.Stretch)
		{
			name = "stretch";
		}
		// The name is wrapped as a serialized string, which is why deserializeLayoutScale decodes
		// with deserializeString before comparing.
		return fm.Serializer.serializeString(name);
	}

	/*
	 * LocalStartArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeLocalStartArgs(final LocalStartArgs obj)
	{
		// Uses the Fast form, matching deserializeLocalStartArgs.
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<LocalStartArgs>()
		{
			public void invoke(LocalStartArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeLocalStartArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void serializeLocalStartArgsCallback(LocalStartArgs obj, HashMap<String, String> data)
	{
		// No extra fields beyond the base media keys.
		serializeBaseMediaArgsCallback(obj, data);
	}

	/*
	 * LocalStartFailureArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeLocalStartFailureArgs(final LocalStartFailureArgs obj)
	{
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<LocalStartFailureArgs>()
		{
			public void invoke(LocalStartFailureArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeLocalStartFailureArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void serializeLocalStartFailureArgsCallback(LocalStartFailureArgs obj, HashMap<String, String> data)
	{
		// Base fields are written first; the exception message is added only when an exception is
		// present.
		serializeBaseMediaArgsCallback(obj, data);
		if (obj.getException() != null)
		{
			// Only getMessage() is stored, which is all that
			// deserializeLocalStartFailureArgsCallback uses to rebuild the exception.
			HashMapExtensions.getItem(data).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
		}
	}

	/*
	 * LocalStartSuccessArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeLocalStartSuccessArgs(final LocalStartSuccessArgs obj)
	{
		// Uses the Fast form, matching deserializeLocalStartSuccessArgs.
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<LocalStartSuccessArgs>()
		{
			public void invoke(LocalStartSuccessArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeLocalStartSuccessArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void serializeLocalStartSuccessArgsCallback(LocalStartSuccessArgs obj, HashMap<String, String> data)
	{
		// Same key set as serializeLocalStartArgsCallback.
		serializeBaseMediaArgsCallback(obj, data);
	}

	/*
	 * ReliableDataChannel
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeReliableDataChannel(final ReliableDataChannel obj)
	{
		// Non-Fast form, matching deserializeReliableDataChannel.
		return fm.Serializer.serializeObject(obj, new SerializeCallback<ReliableDataChannel>()
		{
			public void invoke(ReliableDataChannel obj, HashMap<String, String> data)
			{
				try
				{
					serializeReliableDataChannelCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Serializes an array of objects.
	 * @param array An array of objects.
	 * @return The serialized data.
	 */
	public static String serializeReliableDataChannelArray(ReliableDataChannel[] array)
	{
		// Each array element is written with the same callback as the single-object form.
		return fm.Serializer.serializeObjectArray(array, new SerializeCallback<ReliableDataChannel>()
		{
			public void invoke(ReliableDataChannel obj, HashMap<String, String> data)
			{
				try
				{
					serializeReliableDataChannelCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Null strings are skipped so the reader keeps the constructor's empty strings; the unordered
	 * flag is written on each call.
	 */
	static void serializeReliableDataChannelCallback(ReliableDataChannel obj, HashMap<String, String> data)
	{
		// label
		if (obj.getLabel() != null)
		{
			// The label is written only when non-null.
			HashMapExtensions.getItem(data).put("label", fm.Serializer.serializeString(obj.getLabel()));
		}

		// subprotocol
		if (obj.getSubprotocol() != null)
		{
			HashMapExtensions.getItem(data).put("subprotocol", fm.Serializer.serializeString(obj.getSubprotocol()));
		}

		// identifier
		if (obj.getIdentifier() != null)
		{
			HashMapExtensions.getItem(data).put("identifier", fm.Serializer.serializeString(obj.getIdentifier()));
		}

		// unordered
		HashMapExtensions.getItem(data).put("unordered", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getUnordered())));
	}

	/*
	 * ReliableDataReceiveArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeReliableDataReceiveArgs(final ReliableDataReceiveArgs obj)
	{
		// Non-Fast form, matching deserializeReliableDataReceiveArgs.
		return fm.Serializer.serializeObject(obj, new SerializeCallback<ReliableDataReceiveArgs>()
		{
			public void invoke(ReliableDataReceiveArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeReliableDataReceiveArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Each of the three parts is optional and is written only when non-null, so a text-only
	 * message produces no "dataBytes" key.
	 */
	static void serializeReliableDataReceiveArgsCallback(ReliableDataReceiveArgs obj, HashMap<String, String> data)
	{
		if (obj.getChannel() != null)
		{
			// The channel is nested as its own serialized string under "channel".
			HashMapExtensions.getItem(data).put("channel", serializeReliableDataChannel(obj.getChannel()));
		}
		if (obj.getDataString() != null)
		{
			HashMapExtensions.getItem(data).put("dataString", fm.Serializer.serializeString(obj.getDataString()));
		}
		if (obj.getDataBytes() != null)
		{
			// Bytes are base64-encoded first and then serialized as a string; the reader undoes
			// these two steps in reverse order.
			HashMapExtensions.getItem(data).put("dataBytes", fm.Serializer.serializeString(fm.Crypto.base64Encode(obj.getDataBytes())));
		}
	}

	/*
	 * VideoCaptureInitializeArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeVideoCaptureInitializeArgs(final VideoCaptureInitializeArgs obj)
	{
		// Uses the Fast form, matching deserializeVideoCaptureInitializeArgs.
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<VideoCaptureInitializeArgs>()
		{
			public void invoke(VideoCaptureInitializeArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeVideoCaptureInitializeArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	static void serializeVideoCaptureInitializeArgsCallback(VideoCaptureInitializeArgs obj, HashMap<String, String> data)
	{
		// The video device number is written only when it has a value, mirroring the audio device
		// number below.
		if (obj.getDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("deviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getDeviceNumber().getValue())));
		}
		// Width, height, frame rate and clock rate are written on every call, wrapped as nullable
		// integers.
		HashMapExtensions.getItem(data).put("width", fm.Serializer.serializeInteger(new NullableInteger(obj.getWidth())));
		HashMapExtensions.getItem(data).put("height", fm.Serializer.serializeInteger(new NullableInteger(obj.getHeight())));
		HashMapExtensions.getItem(data).put("frameRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getFrameRate())));
		HashMapExtensions.getItem(data).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
		HashMapExtensions.getItem(data).put("audio", fm.Serializer.serializeBoolean(new NullableBoolean(obj.getAudio())));
		if (obj.getAudioDeviceNumber().getHasValue())
		{
			HashMapExtensions.getItem(data).put("audioDeviceNumber", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioDeviceNumber().getValue())));
		}
		// The order of entries differs from the read side's key chain, which has no effect because
		// keys are looked up by name.
		HashMapExtensions.getItem(data).put("audioClockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioClockRate())));
		HashMapExtensions.getItem(data).put("audioChannels", fm.Serializer.serializeInteger(new NullableInteger(obj.getAudioChannels())));
	}

	/*
	 * VideoRenderInitializeArgs
	 */

	/**
	 * Serializes an object.
	 * @param obj The object.
	 * @return The serialized data.
	 */
	public static String serializeVideoRenderInitializeArgs(final VideoRenderInitializeArgs obj)
	{
		return fm.Serializer.serializeObjectFast(obj, new SerializeCallback<VideoRenderInitializeArgs>()
		{
			public void invoke(VideoRenderInitializeArgs obj, HashMap<String, String> data)
			{
				try
				{
					serializeVideoRenderInitializeArgsCallback(obj, data);
				}
				catch (Exception ex)
				{
				}
			}
		});
	}

	/**
	 * Writes the single key that deserializeVideoRenderInitializeArgsCallback reads.
	 */
	static void serializeVideoRenderInitializeArgsCallback(VideoRenderInitializeArgs obj, HashMap<String, String> data)
	{
		HashMapExtensions.getItem(data).put("clockRate", fm.Serializer.serializeInteger(new NullableInteger(obj.getClockRate())));
	}

	/*
	 * VideoSource
	 */

	public static String serializeVideoSource(VideoSource val)
	{
		// Starts as null, so a source other than Camera or Screen reaches serializeString as null.
		String name = null;
		if (val == VideoSource.Camera)
		{
			// These names must match deserializeVideoSource; anything it does not recognise reads
			// back as Camera.
			name = "camera";
		}
		else if (val == VideoSource.Screen)
		{
			name = "screen";
		}
		// The name is wrapped as a serialized string, so the reader decodes it with
		// deserializeString before comparing.
		return fm.Serializer.serializeString(name);
	}
}
