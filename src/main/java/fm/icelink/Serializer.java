/*
 * Converts the link signalling argument objects, candidates, offer/answer pairs, streams, stream
 * formats and their enum values to and from JSON-style strings through the fm.Serializer helpers.
 * Each object type has a public deserialize method. It hands fm.Serializer a factory (one of the
 * create methods at the end) and a callback that is given a field name and raw value and switches
 * on the name. Each object type also has a serialize method whose callback fills a name-to-string
 * map. Nested objects travel as strings from the nested type's own toJson and are read back with
 * its fromJson. Enums map to fixed string names in both directions. The class keeps no fields, so
 * its methods share no state and need no call order.
 */
package fm.icelink;

/**
 * Every member is static and there are no fields, so an instance carries nothing; callers reach
 * the methods through the class name.
 */
class Serializer   {

    /**
     * Nothing to initialise, since the class holds no state.
     */
    public Serializer() {
    }

    // Deserialize

    public static AcceptArgs deserializeAcceptArgs(final String value) throws Exception {
        // The factory and callback wrappers catch every Exception and drop it. If createAcceptArgs
        // throws, the factory returns null. If one field fails to parse, only that field is
        // skipped and the others are still applied. Neither kind of failure reaches the caller;
        // the throws clause covers deserializeObject itself.
        AcceptArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<AcceptArgs>() { public AcceptArgs invoke() {
                // o starts as null, so a factory failure yields null instead of a partly built
                // object.
                AcceptArgs o = null;
                try
                {
                    o = createAcceptArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<AcceptArgs>() { public void invoke(AcceptArgs obj, String name, String value) {
                try
                {
                    // Delegating to a separate static method lets this object's field rules be
                    // called without going through the anonymous wrapper.
                    deserializeAcceptArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Runs once for each name/value pair handed to the callback. Only "offerAnswer" is recognised,
     * and its value is itself a JSON string, parsed by OfferAnswer.fromJson. Any other name falls
     * through with no effect, so extra fields in the input are ignored rather than rejected.
     */
    static void deserializeAcceptArgsCallback(final AcceptArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            // The outer null test already excludes null, so only the equals branch of this ternary
            // is ever evaluated. The same pattern repeats in every callback below except the
            // Stream one.
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    public static AcceptCompleteArgs deserializeAcceptCompleteArgs(final String value) throws Exception {
        // Same shape as deserializeAcceptArgs, but the factory uses the no-argument constructor.
        // When the input has no offerAnswer field, that property stays as the constructor left it.
        AcceptCompleteArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<AcceptCompleteArgs>() { public AcceptCompleteArgs invoke() {
                AcceptCompleteArgs o = null;
                try
                {
                    o = createAcceptCompleteArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<AcceptCompleteArgs>() { public void invoke(AcceptCompleteArgs obj, String name, String value) {
                try
                {
                    deserializeAcceptCompleteArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The value for "offerAnswer" must be whatever OfferAnswer.toJson produced on the serialize
     * side. A parse failure inside fromJson is swallowed by the wrapper, leaving the property
     * unset.
     */
    static void deserializeAcceptCompleteArgsCallback(final AcceptCompleteArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    public static AcceptFailureArgs deserializeAcceptFailureArgs(final String value) throws Exception {
        // Reads a failure result that can carry both the offer/answer and an error message. Any
        // field that fails to parse is skipped by the wrapper instead of failing the whole object.
        AcceptFailureArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<AcceptFailureArgs>() { public AcceptFailureArgs invoke() {
                AcceptFailureArgs o = null;
                try
                {
                    o = createAcceptFailureArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<AcceptFailureArgs>() { public void invoke(AcceptFailureArgs obj, String name, String value) {
                try
                {
                    deserializeAcceptFailureArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void deserializeAcceptFailureArgsCallback(final AcceptFailureArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            // The checks run as an if/else chain on the field name, so each call sets at most one
            // property.
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
            else if (name == null ? name == "exceptionMessage" : name.equals("exceptionMessage"))
            {
                // Only the message text crosses the wire. A new plain java.lang.Exception is built
                // from it, so the original exception class and stack trace are not restored.
                obj.setException(new Exception(fm.Serializer.deserializeString(value)));
            }
        }
    }

    public static AcceptSuccessArgs deserializeAcceptSuccessArgs(final String value) throws Exception {
        // Same factory-plus-callback shape as the other Accept readers; the success result carries
        // only the offer/answer.
        AcceptSuccessArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<AcceptSuccessArgs>() { public AcceptSuccessArgs invoke() {
                AcceptSuccessArgs o = null;
                try
                {
                    o = createAcceptSuccessArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<AcceptSuccessArgs>() { public void invoke(AcceptSuccessArgs obj, String name, String value) {
                try
                {
                    deserializeAcceptSuccessArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Identical field rule to the AcceptArgs and AcceptCompleteArgs callbacks; only the target
     * type differs.
     */
    static void deserializeAcceptSuccessArgsCallback(final AcceptSuccessArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    public static Candidate deserializeCandidate(final String value) throws Exception {
        // Shares deserializeCandidateCallback with deserializeCandidateArray, so a lone candidate
        // and an array element follow the same field rules.
        Candidate retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<Candidate>() { public Candidate invoke() {
                Candidate o = null;
                try
                {
                    o = createCandidate();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<Candidate>() { public void invoke(Candidate obj, String name, String value) {
                try
                {
                    deserializeCandidateCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static Candidate[] deserializeCandidateArray(final String value) throws Exception {
        // Reads a JSON array of candidate objects through deserializeObjectArray. Each element
        // gets a fresh object from createCandidate and is filled by the same per-field callback.
        java.util.ArrayList<Candidate> retArray = fm.Serializer.deserializeObjectArray(
            value,
            new fm.EmptyFunction<Candidate>() { public Candidate invoke() {
                Candidate o = null;
                try
                {
                    o = createCandidate();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<Candidate>() { public void invoke(Candidate obj, String name, String value) {
                try
                {
                    deserializeCandidateCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        // A null list from the helper becomes a null array, not an empty one. Otherwise toArray
        // with a zero-length array lets ArrayList allocate a Candidate[] of the right size: a list
        // of 3 gives length 3.
        return retArray == null ? null : retArray.toArray(new Candidate[0]);
    }

    /**
     * Handles the two candidate fields, the media index and the SDP attribute line; any other name
     * is ignored.
     */
    static void deserializeCandidateCallback(final Candidate obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "sdpMediaIndex" : name.equals("sdpMediaIndex"))
            {
                // The result of deserializeInteger goes to the setter as returned, with no
                // getValue call. This differs from the Stream and StreamFormat integers, which are
                // unwrapped.
                obj.setSdpMediaIndex(fm.Serializer.deserializeInteger(value));
            }
            else if (name == null ? name == "sdpCandidateAttribute" : name.equals("sdpCandidateAttribute"))
            {
                String retVal = fm.Serializer.deserializeString(value);
                // A null decoded string leaves the attribute untouched rather than setting it to
                // null.
                if (retVal != null)
                {
                    // Forces the stored attribute to begin with "a=". "candidate:1 1 udp" is
                    // stored as "a=candidate:1 1 udp", while a value already starting with "a=" is
                    // stored unchanged. serializeCandidateCallback applies the same rule, so a
                    // round trip never doubles the prefix.
                    obj.setSdpCandidateAttribute(!retVal.startsWith("a=") ? fm.StringExtensions.concat("a=", retVal) : retVal);
                }
            }
        }
    }

    /**
     * Decodes the string with deserializeString and compares it with String.equals. The match is
     * exact and case-sensitive: "early" maps to Early, "late" to Late, and anything else throws.
     */
    public static CandidateMode deserializeCandidateMode(final String value) throws Exception {
        CandidateMode retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("early"))
        {
            retVal = CandidateMode.Early;
        }
        else if (strEnum.equals("late"))
        {
            retVal = CandidateMode.Late;
        }
        else
        {
            throw new Exception("Unknown candidate mode.");
        }
        return retVal;
    }

    /**
     * Only builds an array when the input is non-empty, is not the literal text null, is at least
     * two characters long, and starts with '[' and ends with ']'. Any other input returns null
     * instead of throwing.
     */
    public static CandidateMode[] deserializeCandidateModeArray(final String value) throws Exception {
        CandidateMode[] retArray = null;
        if (!fm.StringExtensions.isNullOrEmpty(value) && !(value == null ? value == "null" : value.equals("null")) && fm.StringExtensions.getLength(value) >= 2 && value.charAt(0) == '[' && value.charAt(fm.StringExtensions.getLength(value) - 1) == ']')
        {
            // The second argument is the length minus 2. For "[a,b]" (length 5) the call receives
            // 1 and 3, which is the count of characters between the brackets.
            String value2 = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 2);
            // Splits on every comma with no regard for quoting. That works here because none of
            // the enum names used in this class contain a comma.
            String[] arrayEnum = fm.StringExtensions.split(value2, new char[] { ',' });
            // The array is sized to the number of pieces before the loop. A piece that fails to
            // decode throws out of the whole method, so no partly filled array is returned.
            retArray = new CandidateMode[fm.ArrayExtensions.getLength(arrayEnum)];
            for (int i = 0; i < fm.ArrayExtensions.getLength(arrayEnum); i++)
            {
                retArray[i] = deserializeCandidateMode(arrayEnum[i]);
            }
        }
        return retArray;
    }

    /**
     * Three names are accepted: "private", "public" and "relay". The order of the checks does not
     * matter because each compares a whole string.
     */
    public static CandidateType deserializeCandidateType(final String value) throws Exception {
        CandidateType retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("private"))
        {
            retVal = CandidateType.Private;
        }
        else if (strEnum.equals("public"))
        {
            retVal = CandidateType.Public;
        }
        else if (strEnum.equals("relay"))
        {
            retVal = CandidateType.Relay;
        }
        else
        {
            throw new Exception("Unknown candidate type.");
        }
        return retVal;
    }

    /**
     * Same bracket check and comma split as deserializeCandidateModeArray, with each piece decoded
     * as a candidate type. An unknown type name in any position throws and aborts the whole array.
     */
    public static CandidateType[] deserializeCandidateTypeArray(final String value) throws Exception {
        CandidateType[] retArray = null;
        if (!fm.StringExtensions.isNullOrEmpty(value) && !(value == null ? value == "null" : value.equals("null")) && fm.StringExtensions.getLength(value) >= 2 && value.charAt(0) == '[' && value.charAt(fm.StringExtensions.getLength(value) - 1) == ']')
        {
            String value2 = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 2);
            String[] arrayEnum = fm.StringExtensions.split(value2, new char[] { ',' });
            retArray = new CandidateType[fm.ArrayExtensions.getLength(arrayEnum)];
            for (int i = 0; i < fm.ArrayExtensions.getLength(arrayEnum); i++)
            {
                retArray[i] = deserializeCandidateType(arrayEnum[i]);
            }
        }
        return retArray;
    }

    public static CloseArgs deserializeCloseArgs(final String value) throws Exception {
        // Reads the close request. Its single field, the reason text, is decoded as a plain
        // string.
        CloseArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CloseArgs>() { public CloseArgs invoke() {
                CloseArgs o = null;
                try
                {
                    o = createCloseArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CloseArgs>() { public void invoke(CloseArgs obj, String name, String value) {
                try
                {
                    deserializeCloseArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * A "reason" decoded to null is still passed to setReason, unlike the candidate attribute,
     * which skips null.
     */
    static void deserializeCloseArgsCallback(final CloseArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "reason" : name.equals("reason"))
            {
                obj.setReason(fm.Serializer.deserializeString(value));
            }
        }
    }

    public static CloseCompleteArgs deserializeCloseCompleteArgs(final String value) throws Exception {
        // Reads the close result, which can carry a reason and an error message; other names are
        // ignored.
        CloseCompleteArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CloseCompleteArgs>() { public CloseCompleteArgs invoke() {
                CloseCompleteArgs o = null;
                try
                {
                    o = createCloseCompleteArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CloseCompleteArgs>() { public void invoke(CloseCompleteArgs obj, String name, String value) {
                try
                {
                    deserializeCloseCompleteArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Same reason rule as the CloseArgs callback, plus the message-only exception rebuild also
     * used for the Accept and Create failures.
     */
    static void deserializeCloseCompleteArgsCallback(final CloseCompleteArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "reason" : name.equals("reason"))
            {
                obj.setReason(fm.Serializer.deserializeString(value));
            }
            else if (name == null ? name == "exceptionMessage" : name.equals("exceptionMessage"))
            {
                obj.setException(new Exception(fm.Serializer.deserializeString(value)));
            }
        }
    }

    public static CreateArgs deserializeCreateArgs(final String value) throws Exception {
        // The callback reads no fields, so the result is exactly what createCreateArgs builds, or
        // null if that throws. Any fields in the input are consumed without effect.
        CreateArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CreateArgs>() { public CreateArgs invoke() {
                CreateArgs o = null;
                try
                {
                    o = createCreateArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CreateArgs>() { public void invoke(CreateArgs obj, String name, String value) {
                try
                {
                    deserializeCreateArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No field is recognised, so every name/value pair passed in is ignored.
     */
    static void deserializeCreateArgsCallback(final CreateArgs obj, final String name, final String value) {
    }

    public static CreateCompleteArgs deserializeCreateCompleteArgs(final String value) throws Exception {
        // Like deserializeCreateArgs, this yields a default instance from the factory because its
        // callback stores nothing.
        CreateCompleteArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CreateCompleteArgs>() { public CreateCompleteArgs invoke() {
                CreateCompleteArgs o = null;
                try
                {
                    o = createCreateCompleteArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CreateCompleteArgs>() { public void invoke(CreateCompleteArgs obj, String name, String value) {
                try
                {
                    deserializeCreateCompleteArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No fields are read; every pair is ignored.
     */
    static void deserializeCreateCompleteArgsCallback(final CreateCompleteArgs obj, final String name, final String value) {
    }

    public static CreateFailureArgs deserializeCreateFailureArgs(final String value) throws Exception {
        // Reads a creation failure, whose only recognised field is the error message.
        CreateFailureArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CreateFailureArgs>() { public CreateFailureArgs invoke() {
                CreateFailureArgs o = null;
                try
                {
                    o = createCreateFailureArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CreateFailureArgs>() { public void invoke(CreateFailureArgs obj, String name, String value) {
                try
                {
                    deserializeCreateFailureArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The rebuilt exception is a plain Exception holding just the message, so callers cannot tell
     * the original exception type apart.
     */
    static void deserializeCreateFailureArgsCallback(final CreateFailureArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "exceptionMessage" : name.equals("exceptionMessage"))
            {
                obj.setException(new Exception(fm.Serializer.deserializeString(value)));
            }
        }
    }

    public static CreateSuccessArgs deserializeCreateSuccessArgs(final String value) throws Exception {
        // Reads a creation success, whose payload is the nested offer/answer string.
        CreateSuccessArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<CreateSuccessArgs>() { public CreateSuccessArgs invoke() {
                CreateSuccessArgs o = null;
                try
                {
                    o = createCreateSuccessArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<CreateSuccessArgs>() { public void invoke(CreateSuccessArgs obj, String name, String value) {
                try
                {
                    deserializeCreateSuccessArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * As in the Accept callbacks, the nested value is parsed by OfferAnswer.fromJson; a failure
     * there leaves offerAnswer unset.
     */
    static void deserializeCreateSuccessArgsCallback(final CreateSuccessArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    /**
     * The wire names differ from the enum constants in two places. "null" selects
     * EncryptionMode.Null and "aes128Strong" selects EncryptionMode.Default.
     * serializeEncryptionMode writes those same two names back, so the mapping round-trips.
     */
    public static EncryptionMode deserializeEncryptionMode(final String value) throws Exception {
        EncryptionMode retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        // Here "null" is a mode name compared after deserializeString. It is separate from the
        // literal text null, which deserializeEncryptionModeArray rejects before any splitting.
        if (strEnum.equals("null"))
        {
            retVal = EncryptionMode.Null;
        }
        else if (strEnum.equals("aes128Strong"))
        {
            retVal = EncryptionMode.Default;
        }
        else if (strEnum.equals("aes128Weak"))
        {
            retVal = EncryptionMode.Aes128Weak;
        }
        else if (strEnum.equals("nullStrong"))
        {
            retVal = EncryptionMode.NullStrong;
        }
        else if (strEnum.equals("nullWeak"))
        {
            retVal = EncryptionMode.NullWeak;
        }
        else
        {
            throw new Exception("Unknown encryption mode.");
        }
        return retVal;
    }

    public static EncryptionMode[] deserializeEncryptionModeArray(final String value) throws Exception {
        // Same bracket check and comma split as the other enum array readers. The Stream callback
        // uses it for the "encryptionModes" field.
        EncryptionMode[] retArray = null;
        if (!fm.StringExtensions.isNullOrEmpty(value) && !(value == null ? value == "null" : value.equals("null")) && fm.StringExtensions.getLength(value) >= 2 && value.charAt(0) == '[' && value.charAt(fm.StringExtensions.getLength(value) - 1) == ']')
        {
            String value2 = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 2);
            String[] arrayEnum = fm.StringExtensions.split(value2, new char[] { ',' });
            retArray = new EncryptionMode[fm.ArrayExtensions.getLength(arrayEnum)];
            for (int i = 0; i < fm.ArrayExtensions.getLength(arrayEnum); i++)
            {
                retArray[i] = deserializeEncryptionMode(arrayEnum[i]);
            }
        }
        return retArray;
    }

    /**
     * "actpass" maps to EncryptionRole.Default rather than to a constant of that name; "active"
     * and "passive" map to the like-named constants.
     */
    public static EncryptionRole deserializeEncryptionRole(final String value) throws Exception {
        EncryptionRole retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("actpass"))
        {
            retVal = EncryptionRole.Default;
        }
        else if (strEnum.equals("active"))
        {
            retVal = EncryptionRole.Active;
        }
        else if (strEnum.equals("passive"))
        {
            retVal = EncryptionRole.Passive;
        }
        else
        {
            throw new Exception("Unknown encryption role.");
        }
        return retVal;
    }

    public static EncryptionRole[] deserializeEncryptionRoleArray(final String value) throws Exception {
        // Same parsing as the other enum array readers, with each piece decoded by
        // deserializeEncryptionRole; non-bracketed input gives null.
        EncryptionRole[] retArray = null;
        if (!fm.StringExtensions.isNullOrEmpty(value) && !(value == null ? value == "null" : value.equals("null")) && fm.StringExtensions.getLength(value) >= 2 && value.charAt(0) == '[' && value.charAt(fm.StringExtensions.getLength(value) - 1) == ']')
        {
            String value2 = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 2);
            String[] arrayEnum = fm.StringExtensions.split(value2, new char[] { ',' });
            retArray = new EncryptionRole[fm.ArrayExtensions.getLength(arrayEnum)];
            for (int i = 0; i < fm.ArrayExtensions.getLength(arrayEnum); i++)
            {
                retArray[i] = deserializeEncryptionRole(arrayEnum[i]);
            }
        }
        return retArray;
    }

    public static LinkCandidateArgs deserializeLinkCandidateArgs(final String value) throws Exception {
        // Reads the wrapper that carries one candidate as a nested JSON string.
        LinkCandidateArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<LinkCandidateArgs>() { public LinkCandidateArgs invoke() {
                LinkCandidateArgs o = null;
                try
                {
                    o = createLinkCandidateArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<LinkCandidateArgs>() { public void invoke(LinkCandidateArgs obj, String name, String value) {
                try
                {
                    deserializeLinkCandidateArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The candidate value must be the string written by Candidate.toJson. Candidate.fromJson
     * parses it, and a failure leaves the candidate unset.
     */
    static void deserializeLinkCandidateArgsCallback(final LinkCandidateArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "candidate" : name.equals("candidate"))
            {
                obj.setCandidate(Candidate.fromJson(value));
            }
        }
    }

    public static LinkDownArgs deserializeLinkDownArgs(final String value) throws Exception {
        // Reads the link-down notice: an optional error message plus five boolean flags.
        LinkDownArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<LinkDownArgs>() { public LinkDownArgs invoke() {
                LinkDownArgs o = null;
                try
                {
                    o = createLinkDownArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<LinkDownArgs>() { public void invoke(LinkDownArgs obj, String name, String value) {
                try
                {
                    deserializeLinkDownArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Each boolean branch decodes into an fm.NullableBoolean first. The exception branch rebuilds
     * only the message, as in the failure readers.
     */
    static void deserializeLinkDownArgsCallback(final LinkDownArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "exceptionMessage" : name.equals("exceptionMessage"))
            {
                obj.setException(new Exception(fm.Serializer.deserializeString(value)));
            }
            else if (name == null ? name == "timedOut" : name.equals("timedOut"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                // When getHasValue is false the setter is skipped, so the flag keeps whatever the
                // no-argument constructor in createLinkDownArgs set. The four flag branches below
                // follow the same rule.
                if (retVal.getHasValue())
                {
                    obj.setTimedOut(retVal.getValue());
                }
            }
            else if (name == null ? name == "isSwitchingRoles" : name.equals("isSwitchingRoles"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                if (retVal.getHasValue())
                {
                    obj.setIsSwitchingRoles(retVal.getValue());
                }
            }
            else if (name == null ? name == "deadStreamDetected" : name.equals("deadStreamDetected"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                if (retVal.getHasValue())
                {
                    obj.setDeadStreamDetected(retVal.getValue());
                }
            }
            else if (name == null ? name == "relayFailureDetected" : name.equals("relayFailureDetected"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                if (retVal.getHasValue())
                {
                    obj.setRelayFailureDetected(retVal.getValue());
                }
            }
            else if (name == null ? name == "newOfferReceived" : name.equals("newOfferReceived"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                if (retVal.getHasValue())
                {
                    obj.setNewOfferReceived(retVal.getValue());
                }
            }
        }
    }

    public static LinkInitArgs deserializeLinkInitArgs(final String value) throws Exception {
        // Reads the link-init notice, whose single field is the initiator flag.
        LinkInitArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<LinkInitArgs>() { public LinkInitArgs invoke() {
                LinkInitArgs o = null;
                try
                {
                    o = createLinkInitArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<LinkInitArgs>() { public void invoke(LinkInitArgs obj, String name, String value) {
                try
                {
                    deserializeLinkInitArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Declares no exceptions, since deserializeBoolean is called without a throws clause here. The
     * getHasValue test means a missing value leaves initiator at its default.
     */
    static void deserializeLinkInitArgsCallback(final LinkInitArgs obj, final String name, final String value) {
        if (name != null)
        {
            if (name == null ? name == "initiator" : name.equals("initiator"))
            {
                fm.NullableBoolean retVal = fm.Serializer.deserializeBoolean(value);
                if (retVal.getHasValue())
                {
                    obj.setInitiator(retVal.getValue());
                }
            }
        }
    }

    public static LinkOfferAnswerArgs deserializeLinkOfferAnswerArgs(final String value) throws Exception {
        // Reads the wrapper that carries one offer/answer as a nested JSON string.
        LinkOfferAnswerArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<LinkOfferAnswerArgs>() { public LinkOfferAnswerArgs invoke() {
                LinkOfferAnswerArgs o = null;
                try
                {
                    o = createLinkOfferAnswerArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<LinkOfferAnswerArgs>() { public void invoke(LinkOfferAnswerArgs obj, String name, String value) {
                try
                {
                    deserializeLinkOfferAnswerArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Same nested parse through OfferAnswer.fromJson as the Accept and CreateSuccess callbacks.
     */
    static void deserializeLinkOfferAnswerArgsCallback(final LinkOfferAnswerArgs obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "offerAnswer" : name.equals("offerAnswer"))
            {
                obj.setOfferAnswer(OfferAnswer.fromJson(value));
            }
        }
    }

    public static LinkUpArgs deserializeLinkUpArgs(final String value) throws Exception {
        // The callback reads nothing, so the result is a default LinkUpArgs from the factory, or
        // null if the factory throws.
        LinkUpArgs retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<LinkUpArgs>() { public LinkUpArgs invoke() {
                LinkUpArgs o = null;
                try
                {
                    o = createLinkUpArgs();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<LinkUpArgs>() { public void invoke(LinkUpArgs obj, String name, String value) {
                try
                {
                    deserializeLinkUpArgsCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No field is recognised; every pair is ignored.
     */
    static void deserializeLinkUpArgsCallback(final LinkUpArgs obj, final String name, final String value) {
    }

    public static OfferAnswer deserializeOfferAnswer(final String value) throws Exception {
        // Reads an offer or answer: the SDP text, a tie-breaker string and the offer flag.
        OfferAnswer retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<OfferAnswer>() { public OfferAnswer invoke() {
                OfferAnswer o = null;
                try
                {
                    o = createOfferAnswer();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<OfferAnswer>() { public void invoke(OfferAnswer obj, String name, String value) {
                try
                {
                    deserializeOfferAnswerCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void deserializeOfferAnswerCallback(final OfferAnswer obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            // sdpMessage and tieBreaker are stored as decoded, null included.
            if (name == null ? name == "sdpMessage" : name.equals("sdpMessage"))
            {
                obj.setSdpMessage(fm.Serializer.deserializeString(value));
            }
            else if (name == null ? name == "tieBreaker" : name.equals("tieBreaker"))
            {
                obj.setTieBreaker(fm.Serializer.deserializeString(value));
            }
            else if (name == null ? name == "isOffer" : name.equals("isOffer"))
            {
                // Decodes the same value twice; isOffer becomes true only when a value is present
                // and that value is true. A missing or empty flag therefore yields false, not the
                // constructor default.
                obj.setIsOffer(fm.Serializer.deserializeBoolean(value).hasValue() && fm.Serializer.deserializeBoolean(value).getValue());
            }
        }
    }

    /**
     * Accepts exactly "rtp" or "sctp"; anything else throws. There is no array form, because a
     * stream carries a single protocol.
     */
    public static StreamProtocol deserializeProtocol(final String value) throws Exception {
        StreamProtocol retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("rtp"))
        {
            retVal = StreamProtocol.Rtp;
        }
        else if (strEnum.equals("sctp"))
        {
            retVal = StreamProtocol.Sctp;
        }
        else
        {
            throw new Exception("Unknown stream protocol.");
        }
        return retVal;
    }

    /**
     * Accepts exactly "extended" or "basic"; anything else throws.
     */
    public static RtpMode deserializeRtpMode(final String value) throws Exception {
        RtpMode retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("extended"))
        {
            retVal = RtpMode.Extended;
        }
        else if (strEnum.equals("basic"))
        {
            retVal = RtpMode.Basic;
        }
        else
        {
            throw new Exception("Unknown RTP mode.");
        }
        return retVal;
    }

    public static Stream deserializeStream(final String value) throws Exception {
        // Reads one stream description. Its formats and encryption modes arrive as nested arrays
        // handled by the array readers.
        Stream retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<Stream>() { public Stream invoke() {
                Stream o = null;
                try
                {
                    o = createStream();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<Stream>() { public void invoke(Stream obj, String name, String value) {
                try
                {
                    deserializeStreamCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static Stream[] deserializeStreamArray(final String value) throws Exception {
        // Uses deserializeObjectArrayFast instead of deserializeObjectArray, but with the same
        // factory and callback as deserializeStream, so each element is a fresh Stream filled
        // field by field.
        java.util.ArrayList<Stream> retArray = fm.Serializer.deserializeObjectArrayFast(
            value,
            new fm.EmptyFunction<Stream>() { public Stream invoke() {
                Stream o = null;
                try
                {
                    o = createStream();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<Stream>() { public void invoke(Stream obj, String name, String value) {
                try
                {
                    deserializeStreamCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retArray == null ? null : retArray.toArray(new Stream[0]);
    }

    /**
     * Unlike the other callbacks there is no null guard on name. Any exception raised here,
     * including an unknown enum name from the parsers, is caught by the anonymous wrapper, and
     * that field keeps the value set by createStream.
     */
    static void deserializeStreamCallback(final Stream obj, final String name, final String value) throws Exception {
        if (name.equals("type")) 
        {
            // The enum fields are decoded by this class's own parsers, so unknown names throw
            // before the setter is reached.
            obj.setType(deserializeStreamType(value));
        }
        else if (name.equals("protocol")) 
        {
            obj.setProtocol(deserializeProtocol(value));
        }
        else if (name.equals("rtpMode")) 
        {
            obj.setRtpMode(deserializeRtpMode(value));
        }
        else if (name.equals("offerDtls")) 
        {
            // Unlike the LinkDownArgs flags, this value is read with getValue without first
            // checking getHasValue; multiplexRtpRtcp below does the same.
            obj.setOfferDtls(fm.Serializer.deserializeBoolean(value).getValue());
        }
        else if (name.equals("multiplexRtpRtcp")) 
        {
            obj.setMultiplexRtpRtcp(fm.Serializer.deserializeBoolean(value).getValue());
        }
        else if (name.equals("encryptionModes")) 
        {
            // A value that is not a bracketed array makes the array reader return null, and that
            // null is stored as the mode list.
            obj.setEncryptionModes(deserializeEncryptionModeArray(value));
        }
        else if (name.equals("formats")) 
        {
            // Formats are an array of objects nested inside the stream. They are parsed by
            // deserializeStreamFormatArray, which reuses the StreamFormat callback for each
            // element.
            obj.setFormats(deserializeStreamFormatArray(value));
        }
        else if (name.equals("maxQueuedPackets")) 
        {
            // The integer is unwrapped with getValue before being stored, unlike the candidate
            // media index.
            obj.setMaxQueuedPackets(fm.Serializer.deserializeInteger(value).getValue());
        }
        else if (name.equals("encryptionRole")) 
        {
            obj.setEncryptionRole(deserializeEncryptionRole(value));
        }
    }

    public static StreamFormat deserializeStreamFormat(final String value) throws Exception {
        // Reads one codec format: encoding name, encoding parameters, clock rate and payload type.
        StreamFormat retVal = fm.Serializer.deserializeObject(
            value,
            new fm.EmptyFunction<StreamFormat>() { public StreamFormat invoke() {
                StreamFormat o = null;
                try
                {
                    o = createStreamFormat();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<StreamFormat>() { public void invoke(StreamFormat obj, String name, String value) {
                try
                {
                    deserializeStreamFormatCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static StreamFormat[] deserializeStreamFormatArray(final String value) throws Exception {
        // Array counterpart of deserializeStreamFormat, using deserializeObjectArrayFast like the
        // stream array reader; a null list becomes a null array.
        java.util.ArrayList<StreamFormat> retArray = fm.Serializer.deserializeObjectArrayFast(
            value,
            new fm.EmptyFunction<StreamFormat>() { public StreamFormat invoke() {
                StreamFormat o = null;
                try
                {
                    o = createStreamFormat();
                }
                catch (Exception ex)
                {
                }
                return o;
            } },
            new fm.DeserializeCallback<StreamFormat>() { public void invoke(StreamFormat obj, String name, String value) {
                try
                {
                    deserializeStreamFormatCallback(obj, name, value);
                }
                catch (Exception ex)
                {
                }
            } });
        return retArray == null ? null : retArray.toArray(new StreamFormat[0]);
    }

    /**
     * The string fields are stored as decoded. The two integer fields are unwrapped with getValue,
     * with no presence check.
     */
    static void deserializeStreamFormatCallback(final StreamFormat obj, final String name, final String value) throws Exception {
        if (name != null)
        {
            if (name == null ? name == "encodingName" : name.equals("encodingName"))
            {
                obj.setEncodingName(fm.Serializer.deserializeString(value));
            }
            else if (name == null ? name == "encodingParameters" : name.equals("encodingParameters"))
            {
                obj.setEncodingParameters(fm.Serializer.deserializeString(value));
            }
            else if (name == null ? name == "clockRate" : name.equals("clockRate"))
            {
                obj.setClockRate(fm.Serializer.deserializeInteger(value).getValue());
            }
            else if (name == null ? name == "payloadType" : name.equals("payloadType"))
            {
                obj.setPayloadType(fm.Serializer.deserializeInteger(value).getValue());
            }
        }
    }

    /**
     * Five media kinds are accepted by exact string match; any other string throws "Unknown stream
     * type.".
     */
    public static StreamType deserializeStreamType(final String value) throws Exception {
        StreamType retVal;
        String strEnum = fm.Serializer.deserializeString(value);
        if (strEnum.equals("audio"))
        {
            retVal = StreamType.Audio;
        }
        else if (strEnum.equals("video"))
        {
            retVal = StreamType.Video;
        }
        else if (strEnum.equals("text"))
        {
            retVal = StreamType.Text;
        }
        else if (strEnum.equals("application"))
        {
            retVal = StreamType.Application;
        }
        else if (strEnum.equals("message"))
        {
            retVal = StreamType.Message;
        }
        else
        {
            throw new Exception("Unknown stream type.");
        }
        return retVal;
    }

    public static StreamType[] deserializeStreamTypeArray(final String value) throws Exception {
        // Same bracket check and comma split as the other enum array readers, with each piece
        // decoded as a stream type.
        StreamType[] retArray = null;
        if (!fm.StringExtensions.isNullOrEmpty(value) && !(value == null ? value == "null" : value.equals("null")) && fm.StringExtensions.getLength(value) >= 2 && value.charAt(0) == '[' && value.charAt(fm.StringExtensions.getLength(value) - 1) == ']')
        {
            String value2 = fm.StringExtensions.substring(value, 1, fm.StringExtensions.getLength(value) - 2);
            String[] arrayEnum = fm.StringExtensions.split(value2, new char[] { ',' });
            retArray = new StreamType[fm.ArrayExtensions.getLength(arrayEnum)];
            for (int i = 0; i < fm.ArrayExtensions.getLength(arrayEnum); i++)
            {
                retArray[i] = deserializeStreamType(arrayEnum[i]);
            }
        }
        return retArray;
    }

    // Serialize

    public static String serializeAcceptArgs(final AcceptArgs obj) {
        // Builds the string through fm.Serializer.serializeObject, giving it a callback that
        // writes fields into a HashMap keyed by field name. Any exception inside the callback is
        // caught and dropped, so these serialize methods declare no checked exceptions.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<AcceptArgs>() { public void invoke(AcceptArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeAcceptArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Writes offerAnswer only when it is set. The value is the nested string from
     * OfferAnswer.toJson, which the matching deserialize callback parses with fromJson.
     */
    static void serializeAcceptArgsCallback(final AcceptArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeAcceptCompleteArgs(final AcceptCompleteArgs obj) {
        // Same callback-driven serialization as serializeAcceptArgs, for the completion result.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<AcceptCompleteArgs>() { public void invoke(AcceptCompleteArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeAcceptCompleteArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * An unset offerAnswer produces no key at all, matching the deserialize side, which then
     * leaves the property at its default.
     */
    static void serializeAcceptCompleteArgsCallback(final AcceptCompleteArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeAcceptFailureArgs(final AcceptFailureArgs obj) {
        // Serializes the failure result, which may carry both an offer/answer and an error.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<AcceptFailureArgs>() { public void invoke(AcceptFailureArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeAcceptFailureArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The two optional fields are checked independently, so either, both or neither key can
     * appear.
     */
    static void serializeAcceptFailureArgsCallback(final AcceptFailureArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
        if (obj.getException() != null)
        {
            // Only getMessage is written, so the exception class and stack trace are not carried;
            // the reader rebuilds a plain Exception from this text.
            fm.HashMapExtensions.getItem(dict).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
        }
    }

    public static String serializeAcceptSuccessArgs(final AcceptSuccessArgs obj) {
        // Same shape as the other Accept serializers; the success result carries only the
        // offer/answer.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<AcceptSuccessArgs>() { public void invoke(AcceptSuccessArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeAcceptSuccessArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeAcceptSuccessArgsCallback(final AcceptSuccessArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeCandidate(final Candidate obj) {
        // Shares serializeCandidateCallback with serializeCandidateArray, so a lone candidate and
        // an array element are written identically.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<Candidate>() { public void invoke(Candidate obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCandidateCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static String serializeCandidateArray(final Candidate[] arr) {
        // Uses serializeObjectArray, the counterpart of the deserializeObjectArray call in
        // deserializeCandidateArray.
        String retVal = fm.Serializer.serializeObjectArray(
            arr,
            new fm.SerializeCallback<Candidate>() { public void invoke(Candidate obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCandidateCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeCandidateCallback(final Candidate obj, final java.util.HashMap<String, String> dict) {
        // The attribute is normalised before writing: a value without the "a=" prefix gets it
        // added, so "candidate:1 1 udp" is written as "a=candidate:1 1 udp".
        String encoded = obj.getSdpCandidateAttribute();
        if (encoded != null)
        {
            String retVal = !encoded.startsWith("a=") ? fm.StringExtensions.concat("a=", encoded) : encoded;
            fm.HashMapExtensions.getItem(dict).put("sdpCandidateAttribute", fm.Serializer.serializeString(retVal));
        }
        // The media index is written on every call, even when the attribute is absent.
        // getSdpMediaIndex goes straight to serializeInteger with no NullableInteger wrapper.
        fm.HashMapExtensions.getItem(dict).put("sdpMediaIndex", fm.Serializer.serializeInteger(obj.getSdpMediaIndex()));
    }

    public static String serializeCandidateMode(final CandidateMode obj) {
        // encoded starts as null, so a value matching neither constant, such as null, sends null
        // to serializeString.
        String encoded = null;
        if (obj == CandidateMode.Early)
        {
            encoded = "early";
        }
        else if (obj == CandidateMode.Late)
        {
            encoded = "late";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeCandidateModeArray(final CandidateMode[] arr) {
        // The length comes from fm.ArrayExtensions.getLength and each element is encoded on its
        // own. The results are joined with commas and wrapped in brackets, the shape
        // deserializeCandidateModeArray checks for and splits apart.
        String[] arrStr = new String[fm.ArrayExtensions.getLength(arr)];
        for (int i = 0; i < fm.ArrayExtensions.getLength(arr); i++)
        {
            arrStr[i] = serializeCandidateMode(arr[i]);
        }
        return fm.StringExtensions.concat("[", fm.StringExtensions.join(",", arrStr), "]");
    }

    public static String serializeCandidateType(final CandidateType obj) {
        // "private", "public" and "relay" mirror the names accepted by deserializeCandidateType;
        // an unmatched value leaves encoded null.
        String encoded = null;
        if (obj == CandidateType.Private)
        {
            encoded = "private";
        }
        else if (obj == CandidateType.Public)
        {
            encoded = "public";
        }
        else if (obj == CandidateType.Relay)
        {
            encoded = "relay";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeCandidateTypeArray(final CandidateType[] arr) {
        // Same bracket-and-comma assembly as serializeCandidateModeArray; two types give "[" +
        // first + "," + second + "]".
        String[] arrStr = new String[fm.ArrayExtensions.getLength(arr)];
        for (int i = 0; i < fm.ArrayExtensions.getLength(arr); i++)
        {
            arrStr[i] = serializeCandidateType(arr[i]);
        }
        return fm.StringExtensions.concat("[", fm.StringExtensions.join(",", arrStr), "]");
    }

    public static String serializeCloseArgs(final CloseArgs obj) {
        // Serializes the close request with its optional reason.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CloseArgs>() { public void invoke(CloseArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCloseArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeCloseArgsCallback(final CloseArgs obj, final java.util.HashMap<String, String> dict) {
        // The reason key is written only when non-null, so a null reason is simply absent from the
        // output.
        if (obj.getReason() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("reason", fm.Serializer.serializeString(obj.getReason()));
        }
    }

    public static String serializeCloseCompleteArgs(final CloseCompleteArgs obj) {
        // Serializes the close result, which may carry a reason and an error message.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CloseCompleteArgs>() { public void invoke(CloseCompleteArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCloseCompleteArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The same independent null checks as the AcceptFailure callback, applied to reason and
     * exception.
     */
    static void serializeCloseCompleteArgsCallback(final CloseCompleteArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getReason() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("reason", fm.Serializer.serializeString(obj.getReason()));
        }
        if (obj.getException() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateArgs(final CreateArgs obj) {
        // The callback writes nothing, so the output holds no CreateArgs fields.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CreateArgs>() { public void invoke(CreateArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCreateArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No fields are written.
     */
    static void serializeCreateArgsCallback(final CreateArgs obj, final java.util.HashMap<String, String> dict) {
    }

    public static String serializeCreateCompleteArgs(final CreateCompleteArgs obj) {
        // Like serializeCreateArgs, this writes an object with no fields of its own.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CreateCompleteArgs>() { public void invoke(CreateCompleteArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCreateCompleteArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No fields are written.
     */
    static void serializeCreateCompleteArgsCallback(final CreateCompleteArgs obj, final java.util.HashMap<String, String> dict) {
    }

    public static String serializeCreateFailureArgs(final CreateFailureArgs obj) {
        // Serializes a creation failure, whose only content is the error message.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CreateFailureArgs>() { public void invoke(CreateFailureArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCreateFailureArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * Writes exceptionMessage only when an exception is present, using its message text alone.
     */
    static void serializeCreateFailureArgsCallback(final CreateFailureArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getException() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
        }
    }

    public static String serializeCreateSuccessArgs(final CreateSuccessArgs obj) {
        // Serializes a creation success through the same offer/answer callback pattern as the
        // Accept results.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<CreateSuccessArgs>() { public void invoke(CreateSuccessArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeCreateSuccessArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The nested offer/answer is written with OfferAnswer.toJson, the pair of the fromJson call in
     * deserializeCreateSuccessArgsCallback.
     */
    static void serializeCreateSuccessArgsCallback(final CreateSuccessArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeEncryptionMode(final EncryptionMode obj) {
        // EncryptionMode.Null is written as "null" and Default as "aes128Strong", the same names
        // deserializeEncryptionMode expects. Any other value leaves encoded null.
        String encoded = null;
        if (obj == EncryptionMode.Null)
        {
            encoded = "null";
        }
        else if (obj == EncryptionMode.Default)
        {
            encoded = "aes128Strong";
        }
        else if (obj == EncryptionMode.Aes128Weak)
        {
            encoded = "aes128Weak";
        }
        else if (obj == EncryptionMode.NullStrong)
        {
            encoded = "nullStrong";
        }
        else if (obj == EncryptionMode.NullWeak)
        {
            encoded = "nullWeak";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeEncryptionModeArray(final EncryptionMode[] arr) {
        // Encodes each mode and frames the comma-joined result in brackets, the format
        // deserializeEncryptionModeArray accepts.
        String[] arrStr = new String[fm.ArrayExtensions.getLength(arr)];
        for (int i = 0; i < fm.ArrayExtensions.getLength(arr); i++)
        {
            arrStr[i] = serializeEncryptionMode(arr[i]);
        }
        return fm.StringExtensions.concat("[", fm.StringExtensions.join(",", arrStr), "]");
    }

    public static String serializeEncryptionRole(final EncryptionRole obj) {
        // Default is written as "actpass", the name deserializeEncryptionRole maps back to
        // Default. An unmatched value sends null to serializeString.
        String encoded = null;
        if (obj == EncryptionRole.Active)
        {
            encoded = "active";
        }
        else if (obj == EncryptionRole.Passive)
        {
            encoded = "passive";
        }
        else if (obj == EncryptionRole.Default)
        {
            encoded = "actpass";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeEncryptionRoleArray(final EncryptionRole[] arr) {
        // Same bracket-and-comma assembly as the other enum array writers, using
        // serializeEncryptionRole for each element.
        String[] arrStr = new String[fm.ArrayExtensions.getLength(arr)];
        for (int i = 0; i < fm.ArrayExtensions.getLength(arr); i++)
        {
            arrStr[i] = serializeEncryptionRole(arr[i]);
        }
        return fm.StringExtensions.concat("[", fm.StringExtensions.join(",", arrStr), "]");
    }

    public static String serializeLinkCandidateArgs(final LinkCandidateArgs obj) {
        // Serializes the wrapper around a single candidate.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<LinkCandidateArgs>() { public void invoke(LinkCandidateArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeLinkCandidateArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The candidate is written as a nested string from Candidate.toJson, and only when present.
     */
    static void serializeLinkCandidateArgsCallback(final LinkCandidateArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getCandidate() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("candidate", Candidate.toJson(obj.getCandidate()));
        }
    }

    public static String serializeLinkDownArgs(final LinkDownArgs obj) {
        // Serializes the link-down notice: an optional message and five flags.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<LinkDownArgs>() { public void invoke(LinkDownArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeLinkDownArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeLinkDownArgsCallback(final LinkDownArgs obj, final java.util.HashMap<String, String> dict) {
        // Only the exception is conditional. The five booleans below are always written, each
        // wrapped in a new fm.NullableBoolean, so every flag appears in the output even when
        // false.
        if (obj.getException() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("exceptionMessage", fm.Serializer.serializeString(obj.getException().getMessage()));
        }
        fm.HashMapExtensions.getItem(dict).put("timedOut", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getTimedOut())));
        fm.HashMapExtensions.getItem(dict).put("isSwitchingRoles", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getIsSwitchingRoles())));
        fm.HashMapExtensions.getItem(dict).put("deadStreamDetected", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getDeadStreamDetected())));
        fm.HashMapExtensions.getItem(dict).put("relayFailureDetected", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getRelayFailureDetected())));
        fm.HashMapExtensions.getItem(dict).put("newOfferReceived", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getNewOfferReceived())));
    }

    public static String serializeLinkInitArgs(final LinkInitArgs obj) {
        // Serializes the link-init notice.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<LinkInitArgs>() { public void invoke(LinkInitArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeLinkInitArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeLinkInitArgsCallback(final LinkInitArgs obj, final java.util.HashMap<String, String> dict) {
        // initiator is always written, wrapped in an fm.NullableBoolean, so the output never lacks
        // the key.
        fm.HashMapExtensions.getItem(dict).put("initiator", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getInitiator())));
    }

    public static String serializeLinkOfferAnswerArgs(final LinkOfferAnswerArgs obj) {
        // Serializes the wrapper around a single offer/answer.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<LinkOfferAnswerArgs>() { public void invoke(LinkOfferAnswerArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeLinkOfferAnswerArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * The nested value comes from OfferAnswer.toJson and is written only when set.
     */
    static void serializeLinkOfferAnswerArgsCallback(final LinkOfferAnswerArgs obj, final java.util.HashMap<String, String> dict) {
        if (obj.getOfferAnswer() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("offerAnswer", OfferAnswer.toJson(obj.getOfferAnswer()));
        }
    }

    public static String serializeLinkUpArgs(final LinkUpArgs obj) {
        // The callback writes nothing, mirroring the empty reader.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<LinkUpArgs>() { public void invoke(LinkUpArgs obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeLinkUpArgsCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    /**
     * No fields are written.
     */
    static void serializeLinkUpArgsCallback(final LinkUpArgs obj, final java.util.HashMap<String, String> dict) {
    }

    public static String serializeOfferAnswer(final OfferAnswer obj) {
        // Serializes an offer or answer: the two optional strings and the offer flag.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<OfferAnswer>() { public void invoke(OfferAnswer obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeOfferAnswerCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeOfferAnswerCallback(final OfferAnswer obj, final java.util.HashMap<String, String> dict) {
        // sdpMessage and tieBreaker are written only when non-null, while isOffer is always
        // written. On reading, a missing isOffer becomes false.
        if (obj.getSdpMessage() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("sdpMessage", fm.Serializer.serializeString(obj.getSdpMessage()));
        }
        if (obj.getTieBreaker() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("tieBreaker", fm.Serializer.serializeString(obj.getTieBreaker()));
        }
        fm.HashMapExtensions.getItem(dict).put("isOffer", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getIsOffer())));
    }

    public static String serializeProtocol(final StreamProtocol obj) {
        // Writes "rtp" or "sctp"; an unmatched value leaves encoded null.
        String encoded = null;
        if (obj == StreamProtocol.Rtp)
        {
            encoded = "rtp";
        }
        else if (obj == StreamProtocol.Sctp)
        {
            encoded = "sctp";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeRtpMode(final RtpMode obj) {
        // Writes "basic" or "extended", the pair deserializeRtpMode accepts.
        String encoded = null;
        if (obj == RtpMode.Basic)
        {
            encoded = "basic";
        }
        else if (obj == RtpMode.Extended)
        {
            encoded = "extended";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeStream(final Stream obj) {
        // Serializes one stream. Its nested arrays are produced by the array writers inside the
        // callback.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<Stream>() { public void invoke(Stream obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeStreamCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static String serializeStreamArray(final Stream[] arr) {
        // Uses serializeObjectArrayFast, matching the deserializeObjectArrayFast call in
        // deserializeStreamArray.
        String retVal = fm.Serializer.serializeObjectArrayFast(
            arr,
            new fm.SerializeCallback<Stream>() { public void invoke(Stream obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeStreamCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeStreamCallback(final Stream obj, final java.util.HashMap<String, String> dict) {
        // type, protocol, rtpMode and encryptionRole are always written, even when the getter
        // returns null; a null enum reaches serializeString as null through the enum writer.
        fm.HashMapExtensions.getItem(dict).put("type", serializeStreamType(obj.getType()));
        fm.HashMapExtensions.getItem(dict).put("protocol", serializeProtocol(obj.getProtocol()));
        fm.HashMapExtensions.getItem(dict).put("rtpMode", serializeRtpMode(obj.getRtpMode()));
        // Both booleans are wrapped in a new fm.NullableBoolean and written unconditionally, so
        // the keys always exist for the reader's getValue calls.
        fm.HashMapExtensions.getItem(dict).put("offerDtls", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getOfferDtls())));
        fm.HashMapExtensions.getItem(dict).put("multiplexRtpRtcp", fm.Serializer.serializeBoolean(new fm.NullableBoolean(obj.getMultiplexRtpRtcp())));
        // The mode list is nested as a bracketed string, not as separate keys, and is left out
        // entirely when null.
        if (obj.getEncryptionModes() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("encryptionModes", serializeEncryptionModeArray(obj.getEncryptionModes()));
        }
        if (obj.getFormats() != null)
        {
            // Formats are nested with serializeStreamFormatArray, which reuses
            // serializeStreamFormatCallback for each element.
            fm.HashMapExtensions.getItem(dict).put("formats", serializeStreamFormatArray(obj.getFormats()));
        }
        // The queue limit is wrapped in a new fm.NullableInteger and always written.
        fm.HashMapExtensions.getItem(dict).put("maxQueuedPackets", fm.Serializer.serializeInteger(new fm.NullableInteger(obj.getMaxQueuedPackets())));
        fm.HashMapExtensions.getItem(dict).put("encryptionRole", serializeEncryptionRole(obj.getEncryptionRole()));
    }

    public static String serializeStreamFormat(final StreamFormat obj) {
        // Serializes one codec format.
        String retVal = fm.Serializer.serializeObject(
            obj,
            new fm.SerializeCallback<StreamFormat>() { public void invoke(StreamFormat obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeStreamFormatCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    public static String serializeStreamFormatArray(final StreamFormat[] arr) {
        // Uses serializeObjectArrayFast, matching deserializeStreamFormatArray.
        String retVal = fm.Serializer.serializeObjectArrayFast(
            arr,
            new fm.SerializeCallback<StreamFormat>() { public void invoke(StreamFormat obj, java.util.HashMap<String, String> dict) {
                try
                {
                    serializeStreamFormatCallback(obj, dict);
                }
                catch (Exception ex)
                {
                }
            } });
        return retVal;
    }

    static void serializeStreamFormatCallback(final StreamFormat obj, final java.util.HashMap<String, String> dict) {
        // payloadType and clockRate are always written, each wrapped in an fm.NullableInteger. The
        // two strings appear only when non-null.
        fm.HashMapExtensions.getItem(dict).put("payloadType", fm.Serializer.serializeInteger(new fm.NullableInteger(obj.getPayloadType())));
        if (obj.getEncodingName() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("encodingName", fm.Serializer.serializeString(obj.getEncodingName()));
        }
        fm.HashMapExtensions.getItem(dict).put("clockRate", fm.Serializer.serializeInteger(new fm.NullableInteger(obj.getClockRate())));
        if (obj.getEncodingParameters() != null)
        {
            fm.HashMapExtensions.getItem(dict).put("encodingParameters", fm.Serializer.serializeString(obj.getEncodingParameters()));
        }
    }

    public static String serializeStreamType(final StreamType obj) {
        // The five names mirror those accepted by deserializeStreamType; an unmatched value leaves
        // encoded null.
        String encoded = null;
        if (obj == StreamType.Audio)
        {
            encoded = "audio";
        }
        else if (obj == StreamType.Video)
        {
            encoded = "video";
        }
        else if (obj == StreamType.Text)
        {
            encoded = "text";
        }
        else if (obj == StreamType.Application)
        {
            encoded = "application";
        }
        else if (obj == StreamType.Message)
        {
            encoded = "message";
        }
        return fm.Serializer.serializeString(encoded);
    }

    public static String serializeStreamTypeArray(final StreamType[] arr) {
        // Same bracket-and-comma assembly as the other enum array writers, using
        // serializeStreamType for each element.
        String[] arrStr = new String[fm.ArrayExtensions.getLength(arr)];
        for (int i = 0; i < fm.ArrayExtensions.getLength(arr); i++)
        {
            arrStr[i] = serializeStreamType(arr[i]);
        }
        return fm.StringExtensions.concat("[", fm.StringExtensions.join(",", arrStr), "]");
    }

    // Create

    static AcceptArgs createAcceptArgs() throws Exception {
        // Unlike the other factories, this one passes a fresh OfferAnswer to the constructor and
        // declares throws Exception. The wrapper in deserializeAcceptArgs turns any such exception
        // into a null result.
        return new AcceptArgs(createOfferAnswer());
    }

    static AcceptCompleteArgs createAcceptCompleteArgs() {
        // Built with no arguments; the reader then sets offerAnswer only if the input has that
        // field.
        return new AcceptCompleteArgs();
    }

    static AcceptFailureArgs createAcceptFailureArgs() {
        return new AcceptFailureArgs();
    }

    static AcceptSuccessArgs createAcceptSuccessArgs() {
        return new AcceptSuccessArgs();
    }

    static CloseArgs createCloseArgs() {
        return new CloseArgs();
    }

    static CloseCompleteArgs createCloseCompleteArgs() {
        return new CloseCompleteArgs();
    }

    static Candidate createCandidate() {
        // Used by both deserializeCandidate and deserializeCandidateArray, so each array element
        // is a separate new instance.
        return new Candidate();
    }

    static CreateCompleteArgs createCreateCompleteArgs() {
        return new CreateCompleteArgs();
    }

    static CreateArgs createCreateArgs() {
        // Since the CreateArgs callback reads nothing, this constructor alone decides the
        // deserialized result.
        return new CreateArgs();
    }

    static CreateFailureArgs createCreateFailureArgs() {
        return new CreateFailureArgs();
    }

    static CreateSuccessArgs createCreateSuccessArgs() {
        return new CreateSuccessArgs();
    }

    static LinkCandidateArgs createLinkCandidateArgs() {
        return new LinkCandidateArgs();
    }

    static LinkDownArgs createLinkDownArgs() {
        // The flags that lack a value in the input keep whatever this constructor sets.
        return new LinkDownArgs();
    }

    static LinkInitArgs createLinkInitArgs() {
        return new LinkInitArgs();
    }

    static LinkOfferAnswerArgs createLinkOfferAnswerArgs() {
        return new LinkOfferAnswerArgs();
    }

    static LinkUpArgs createLinkUpArgs() {
        // As with createCreateArgs, the empty callback makes this constructor the whole result.
        return new LinkUpArgs();
    }

    static OfferAnswer createOfferAnswer() {
        // Called by deserializeOfferAnswer and also by createAcceptArgs, which needs an initial
        // offer/answer for its constructor.
        return new OfferAnswer();
    }

    static Stream createStream() {
        // Fields whose parse fails in deserializeStreamCallback keep the values this constructor
        // sets.
        return new Stream();
    }

    static StreamFormat createStreamFormat() {
        // Used by both deserializeStreamFormat and deserializeStreamFormatArray, giving each array
        // element its own instance.
        return new StreamFormat();
    }

}
