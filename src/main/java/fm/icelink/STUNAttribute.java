/*
 * Encodes and decodes the type-length-value attributes carried in STUN messages, through a static
 * registry that maps each attribute class name to its two type bytes and a factory delegate. The
 * static initializer fills the registry. parseBytes splits a raw attribute into type and value,
 * and createAttribute scans the registry for matching type bytes and runs that entry's delegate,
 * which calls one of the create helpers and turns any exception into null. In the other direction,
 * getBytes looks up the instance's type bytes through getTypeBytes, which walks up superclasses,
 * and writes them and a length before the subclass's value bytes, padded to four bytes; all
 * registry access shares one lock object.
 */
package fm.icelink;

import fm.ArrayExtensions;
import fm.BitAssistant;
import fm.ByteCollection;
import fm.HashMapExtensions;
import fm.Holder;

import java.util.HashMap;

/**
 * Provides base-functionality to build STUN attribute implementations on.
 */
abstract class STUNAttribute
{
    /**
     * Textual form of the all-zero IPv4 address, set once in the static initializer; subclasses
     * read it through the protected getter.
     */
    private static String _blankIPv4Address;

    protected static String getBlankIPv4Address()
    {
        return _blankIPv4Address;
    }

    private static void setBlankIPv4Address(String value)
    {
        _blankIPv4Address = value;
    }

    /**
     * Four zero bytes matching the blank IPv4 address; the getter returns this same array to every
     * caller, so callers must not write into it.
     */
    private static byte[] _blankIPv4AddressBytes;

    protected static byte[] getBlankIPv4AddressBytes()
    {
        return _blankIPv4AddressBytes;
    }

    private static void setBlankIPv4AddressBytes(byte[] value)
    {
        _blankIPv4AddressBytes = value;
    }

    /**
     * Textual all-zero IPv6 address, eight zero groups, set once in the static initializer.
     */
    private static String _blankIPv6Address;

    protected static String getBlankIPv6Address()
    {
        return _blankIPv6Address;
    }

    private static void setBlankIPv6Address(String value)
    {
        _blankIPv6Address = value;
    }

    /**
     * Sixteen zero bytes matching the blank IPv6 address; like the IPv4 array, it is handed out as
     * is and must not be modified by callers.
     */
    private static byte[] _blankIPv6AddressBytes;

    protected static byte[] getBlankIPv6AddressBytes()
    {
        return _blankIPv6AddressBytes;
    }

    private static void setBlankIPv6AddressBytes(byte[] value)
    {
        _blankIPv6AddressBytes = value;
    }

    /**
     * Registry keyed by the class name from Class.getName, so a class has at most one registration
     * and registering it again replaces the earlier type bytes and delegate.
     */
    private static HashMap<String,STUNAttributeRegistration> _registeredAttributes = new HashMap<String,STUNAttributeRegistration>();
    /**
     * Guards every read and write of the registry; HashMap gives no thread safety of its own, so
     * any new access must also synchronize on this object.
     */
    private static Object _registeredAttributesLock = new Object();

    /**
     * Runs after the two registry fields above are initialized, because static initializers
     * execute in textual order; moving this block above them would make registerAttribute hit a
     * null map.
     */
    static
    {
        // The blank address values are set before any registration, so they are ready by the time
        // the class finishes loading.
        STUNAttribute.setBlankIPv4AddressBytes(new byte[] { 0, 0, 0, 0 });
        STUNAttribute.setBlankIPv4Address("0.0.0.0");
        STUNAttribute.setBlankIPv6AddressBytes(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        STUNAttribute.setBlankIPv6Address("0:0:0:0:0:0:0:0");

        // Each call pairs a class with its type: the boolean picks the first type byte (0 when
        // comprehension is required, 0x80 otherwise) and the byte becomes the second, so this
        // entry maps to 0x80 0x23.
        STUNAttribute.registerAttribute(
            STUNAlternateServerAttribute.class,
            false,
            (byte)35,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                // Null is the failure result: any exception from parsing is swallowed here, so
                // createAttribute and parseBytes report a malformed value as null rather than
                // throwing.
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNAlternateServerAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // Comprehension is required, so this entry's type bytes are 0x00 0x09.
        STUNAttribute.registerAttribute(
            STUNErrorCodeAttribute.class,
            true,
            (byte)9,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNErrorCodeAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // Its create helper passes the whole message bytes along with the value;
        // MESSAGE-INTEGRITY's helper does the same.
        STUNAttribute.registerAttribute(
            STUNFingerprintAttribute.class,
            false,
            (byte)40,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNFingerprintAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNMappedAddressAttribute.class,
            true,
            (byte)1,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNMappedAddressAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNMessageIntegrityAttribute.class,
            true,
            (byte)8,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNMessageIntegrityAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNNonceAttribute.class,
            true,
            (byte)21,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNNonceAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNRealmAttribute.class,
            true,
            (byte)20,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNRealmAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNSoftwareAttribute.class,
            false,
            (byte)34,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNSoftwareAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNUnknownAttributesAttribute.class,
            true,
            (byte)10,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNUnknownAttributesAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNUsernameAttribute.class,
            true,
            (byte)6,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNUsernameAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // The attribute classes with Xor in their name have create helpers that also pass on the
        // transaction ID from the creation args.
        STUNAttribute.registerAttribute(
            STUNXorMappedAddressAttribute.class,
            true,
            (byte)32,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNXorMappedAddressAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNIceControlledAttribute.class,
            false,
            (byte)41,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNIceControlledAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // Low byte 42 appears twice, here and for STUNConnectionIdAttribute, but this entry is not
        // comprehension-required, so its bytes are 0x80 0x2A against 0x00 0x2A and the two lookups
        // never collide.
        STUNAttribute.registerAttribute(
            STUNIceControllingAttribute.class,
            false,
            (byte)42,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNIceControllingAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNPriorityAttribute.class,
            true,
            (byte)36,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNPriorityAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNUseCandidateAttribute.class,
            true,
            (byte)37,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNUseCandidateAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNChannelNumberAttribute.class,
            true,
            (byte)12,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNChannelNumberAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // Shares low byte 42 with STUNIceControllingAttribute; the first type byte (0x00 here,
        // 0x80 there) tells them apart.
        STUNAttribute.registerAttribute(
            STUNConnectionIdAttribute.class,
            true,
            (byte)42,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNConnectionIdAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNDataAttribute.class,
            true,
            (byte)19,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNDataAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNDontFragmentAttribute.class,
            true,
            (byte)26,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNDontFragmentAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNEvenPortAttribute.class,
            true,
            (byte)24,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNEvenPortAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNLifetimeAttribute.class,
            true,
            (byte)13,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNLifetimeAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNRequestedTransportAttribute.class,
            true,
            (byte)25,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNRequestedTransportAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        // Shares low byte 34 with STUNSoftwareAttribute; the first type byte (0x00 here, 0x80
        // there) keeps the two lookups apart.
        STUNAttribute.registerAttribute(
            STUNReservationTokenAttribute.class,
            true,
            (byte)34,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNReservationTokenAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNXorPeerAddressAttribute.class,
            true,
            (byte)18,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNXorPeerAddressAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });

        STUNAttribute.registerAttribute(
            STUNXorRelayedAddressAttribute.class,
            true,
            (byte)22,
            new STUNAttributeCreationDelegate()
        {
            @Override
            public STUNAttribute invoke(STUNAttributeCreationArgs arg)
            {
                STUNAttribute retVal = null;
                try
                {
                    retVal = STUNAttribute.createSTUNXorRelayedAddressAttribute(arg);
                }
                catch (Exception e)
                {
                }
                return retVal;
            }
        });
    }

    /**
     * Finds the registration whose stored type bytes equal the given pair and runs its delegate on
     * the value, message and transaction ID. Returns null when no registration matches or when the
     * delegate fails. The scan is linear and takes the first match in HashMap iteration order, so
     * if two registrations ever shared type bytes, which one wins would not be fixed.
     */
    public static STUNAttribute createAttribute(
        byte typeByte1,
        byte typeByte2,
        byte[] valueBytes,
        byte[] messageBytes,
        byte[] transactionId)
    {
        // The lock is held while the delegate runs, so attribute parsing is serialized across
        // threads.
        synchronized (_registeredAttributesLock)
        {
            STUNAttribute retVal = null;

            // Packs the pair into the same two-byte layout registerAttribute stores, so the
            // comparison below is a plain element-wise match.
            byte[] typeBytes = new byte[]{ typeByte1, typeByte2 };
            // The match is on the stored type bytes rather than on the key, so every registration
            // is fetched and checked in turn.
            for (String key : HashMapExtensions.getKeys(STUNAttribute._registeredAttributes))
            {
                STUNAttributeRegistration regAttr = HashMapExtensions.getItem(STUNAttribute._registeredAttributes).get(key);
                if (BitAssistant.sequencesAreEqual(regAttr.getTypeBytes(), typeBytes))
                {
                    STUNAttributeCreationDelegate creationDelegate = regAttr.getCreationDelegate();
                    STUNAttributeCreationArgs creationArgs = new STUNAttributeCreationArgs(valueBytes, messageBytes, transactionId);
                    retVal = creationDelegate.invoke(creationArgs);
                    // Stops at the first match; later entries are never consulted.
                    break;
                }
            }

            return retVal;
        }
    }

    /**
     * Each create helper forwards only what its attribute's fromValueBytes takes: the value bytes
     * alone for most, plus the message bytes or the transaction ID for a few.
     */
    static STUNAttribute createSTUNAlternateServerAttribute(STUNAttributeCreationArgs args)
    {
        return STUNAlternateServerAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNChannelNumberAttribute(STUNAttributeCreationArgs args)
    {
        return STUNChannelNumberAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNConnectionIdAttribute(STUNAttributeCreationArgs args)
    {
        return STUNConnectionIdAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNDataAttribute(STUNAttributeCreationArgs args)
    {
        return STUNDataAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNDontFragmentAttribute(STUNAttributeCreationArgs args)
    {
        return STUNDontFragmentAttribute.fromValueBytes(args.getValueBytes());
    }

    /**
     * Declared to throw; the registered delegate catches the exception and yields null instead.
     */
    static STUNAttribute createSTUNErrorCodeAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNErrorCodeAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNEvenPortAttribute(STUNAttributeCreationArgs args)
    {
        return STUNEvenPortAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNFingerprintAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        // Passes the full message bytes as well as the value, unlike most helpers.
        return STUNFingerprintAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
    }

    static STUNAttribute createSTUNIceControlledAttribute(STUNAttributeCreationArgs args)
    {
        return STUNIceControlledAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNIceControllingAttribute(STUNAttributeCreationArgs args)
    {
        return STUNIceControllingAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNLifetimeAttribute(STUNAttributeCreationArgs args)
    {
        return STUNLifetimeAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNMappedAddressAttribute(STUNAttributeCreationArgs args)
    {
        return STUNMappedAddressAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNMessageIntegrityAttribute(STUNAttributeCreationArgs args)
    {
        return STUNMessageIntegrityAttribute.fromValueBytes(args.getValueBytes(), args.getMessageBytes());
    }

    static STUNAttribute createSTUNNonceAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNNonceAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNPriorityAttribute(STUNAttributeCreationArgs args)
    {
        return STUNPriorityAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNRealmAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNRealmAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNRequestedTransportAttribute(STUNAttributeCreationArgs args)
    {
        return STUNRequestedTransportAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNReservationTokenAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNReservationTokenAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNSoftwareAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNSoftwareAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNUnknownAttributesAttribute(STUNAttributeCreationArgs args)
    {
        return STUNUnknownAttributesAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNUseCandidateAttribute(STUNAttributeCreationArgs args)
    {
        return STUNUseCandidateAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNUsernameAttribute(STUNAttributeCreationArgs args)
        throws Exception
    {
        return STUNUsernameAttribute.fromValueBytes(args.getValueBytes());
    }

    static STUNAttribute createSTUNXorMappedAddressAttribute(STUNAttributeCreationArgs args)
    {
        // Passes the transaction ID along with the value, as do the peer and relayed address
        // helpers below.
        return STUNXorMappedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
    }

    static STUNAttribute createSTUNXorPeerAddressAttribute(STUNAttributeCreationArgs args)
    {
        return STUNXorPeerAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
    }

    static STUNAttribute createSTUNXorRelayedAddressAttribute(STUNAttributeCreationArgs args)
    {
        return STUNXorRelayedAddressAttribute.fromValueBytes(args.getValueBytes(), args.getTransactionId());
    }

    /**
     * Only subclasses are instantiated, and each one, or one of its superclasses, must be
     * registered for getBytes to work.
     */
    protected STUNAttribute() { }

    /**
     * Subclasses return the unpadded value; null is allowed and encodes as a zero-length attribute
     * in getBytes.
     */
    abstract byte[] getValueBytes();

    /**
     * Serializes as two type bytes, a two-byte network-order value length, then the value padded
     * with zeros to a multiple of four bytes. Example: a 5-byte value gives 2 + 2 + 5 = 9 bytes,
     * padded with 3 zeros to 12, while the length field still says 5. Throws when neither the
     * class nor any superclass is registered.
     */
    public byte[] getBytes()
        throws Exception
    {
        ByteCollection retVal = new ByteCollection();

        // Fetched once so the length field and the appended bytes come from the same array.
        byte[] valueBytes = getValueBytes();
        byte[] typeBytes = STUNAttribute.getTypeBytes(getClass());
        if (typeBytes == null)
        {
            throw new Exception("Attribute type unknown. See STUNAttribute.RegisterAttribute to register the attribute type.");
        }
        retVal.addRange(typeBytes);
        // The length counts only the value, never the padding or the four header bytes.
        retVal.addRange(BitAssistant.getShortBytesFromIntegerNetwork(valueBytes != null ?
            ArrayExtensions.getLength(valueBytes) : 0));

        if (valueBytes != null)
        {
            retVal.addRange(valueBytes);
            // The header is four bytes, so padding the whole buffer to a multiple of four pads the
            // value by 0 to 3 bytes.
            while (retVal.getCount() % 4 > 0)
            {
                retVal.add((byte)0);
            }
        }

        return retVal.toArray();
    }

    /**
     * Reads the value-length field, bytes 2 and 3 in network order, of a raw attribute; returns -1
     * when fewer than four bytes are given, because the header is incomplete.
     */
    static short getLength(byte[] packetBytes)
    {
        return ArrayExtensions.getLength(packetBytes) < 4
            ? -1 : BitAssistant.toShortNetwork(packetBytes, 2);
    }

    /**
     * Returns the registered type bytes for a class, falling back to its nearest registered
     * superclass, or null if no class up to Object is registered. A subclass of a registered
     * attribute therefore serializes with its parent's type unless it has its own registration.
     */
    public static byte[] getTypeBytes(Class type)
    {
        synchronized (_registeredAttributesLock)
        {
            Holder<STUNAttributeRegistration> holder = new Holder<STUNAttributeRegistration>(null);
            // The holder's entry is used only when the lookup reports that the class name was
            // present.
            boolean success = HashMapExtensions.tryGetValue(STUNAttribute._registeredAttributes, type.getName(), holder);
            STUNAttributeRegistration value = holder.getValue();
            if (success)
            {
                return value.getTypeBytes();
            }
        }

        // The superclass walk runs after the lock is released; each recursive call takes the lock
        // again for its own lookup, and Object's null superclass ends the walk.
        Class parentType = type.getSuperclass();
        return parentType != null ? STUNAttribute.getTypeBytes(parentType) : null;
    }

    /**
     * Decodes one attribute from the start of packetBytes: bytes 0-1 are the type, 2-3 the value
     * length, then the value. Returns null for a buffer under four bytes, a length that overruns
     * the buffer, an unregistered type, or a value its creator rejects. Bytes past the value, such
     * as padding, are ignored: a 12-byte buffer whose length field is 5 yields value bytes 4
     * through 8.
     */
    public static STUNAttribute parseBytes(
        byte[] packetBytes,
        byte[] messageBytes,
        byte[] transactionId)
    {
        if (packetBytes == null || ArrayExtensions.getLength(packetBytes) < 4) { return null; }

        int valueLength = BitAssistant.toIntegerFromShortNetwork(packetBytes, 2);
        // Rejects lengths that would read past the end; with a 10-byte buffer, at most 6 value
        // bytes are allowed.
        if (valueLength < 0 || valueLength > ArrayExtensions.getLength(packetBytes) - 4) { return null; }

        byte[] _typeBytes = BitAssistant.subArray(packetBytes, 0, 2);
        // Takes valueLength bytes starting at offset 4, so the value excludes any padding that
        // follows.
        byte[] _valueBytes = BitAssistant.subArray(packetBytes, 4, valueLength);

        STUNAttribute retVal = STUNAttribute.createAttribute(
            _typeBytes[0],
            _typeBytes[1],
            _valueBytes,
            messageBytes,
            transactionId);
        if (retVal == null) { return null; }

        return retVal;
    }

    /**
     * Records the type bytes for a class under its name: comprehensionRequired true gives first
     * byte 0, false gives 0x80 (held as the signed byte -128), and typeByte becomes the second
     * byte. Re-registering a class overwrites its entry.
     */
    static void registerAttribute(
        Class type,
        boolean comprehensionRequired, 
        byte typeByte,
        STUNAttributeCreationDelegate creationDelegate)
    {
        synchronized (_registeredAttributesLock)
        {
            byte typeByte1 = comprehensionRequired ? (byte)0 : (byte)128;
            byte[] typeBytes = new byte[]{ typeByte1, typeByte };
            HashMapExtensions.getItem(STUNAttribute._registeredAttributes).put(
                type.getName(),
                new STUNAttributeRegistration(typeBytes, creationDelegate));
        }
    }

    /**
     * Removes the class's entry under the lock and returns the result of that removal. Afterwards
     * getBytes on that class falls back to a registered superclass or throws, and createAttribute
     * no longer matches its type bytes unless another registration holds them.
     */
    static boolean unregisterAttribute(Class type)
    {
        synchronized (_registeredAttributesLock)
        {
            return HashMapExtensions.remove(STUNAttribute._registeredAttributes, type.getName());
        }
    }

    /**
     * XORs an address in place, so the same call both obscures and restores it, since XOR is its
     * own inverse. The leading bytes, as many as the magic cookie has, are XORed with the cookie;
     * only when the address is longer are the following bytes XORed with the transaction ID. With
     * the standard four-byte cookie and twelve-byte transaction ID, an IPv4 address uses the
     * cookie alone and the 16 bytes of an IPv6 address are covered exactly.
     */
    static void xorIPAddress(byte[] ipBytes, byte[] transactionId)
    {
        // ipBytes must be at least as long as the cookie, or this loop indexes past its end.
        for (int i = 0; i < ArrayExtensions.getLength(STUNMessage.getMagicCookie()); i++)
        {
            ipBytes[i] ^= STUNMessage.getMagicCookie()[i];
        }
        if (ArrayExtensions.getLength(ipBytes) > ArrayExtensions.getLength(STUNMessage.getMagicCookie()))
        {
            // For longer addresses the cookie length plus the transaction ID length must fit
            // within ipBytes.
            for (int i = 0; i < ArrayExtensions.getLength(transactionId); i++)
            {
                ipBytes[ArrayExtensions.getLength(STUNMessage.getMagicCookie()) + i] ^=
                    transactionId[i];
            }
        }
    }

    /**
     * XORs each port byte in place with the cookie byte at the same position, so a two-byte port
     * is combined with the cookie's first two bytes; portBytes must be no longer than the cookie.
     */
    static void xorPort(byte[] portBytes, byte[] transactionId)
    {
        for (int i = 0; i < ArrayExtensions.getLength(portBytes); i++)
        {
            portBytes[i] ^= STUNMessage.getMagicCookie()[i];
        }
    }
}
