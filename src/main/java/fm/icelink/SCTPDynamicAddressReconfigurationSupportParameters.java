/*
 * Records two independent flags about dynamic address reconfiguration: whether this endpoint
 * supports it, set at construction, and whether the current association uses it, set later through
 * a public setter.
 */
package fm.icelink;

class SCTPDynamicAddressReconfigurationSupportParameters
{
	private boolean _sctpDynamicAddressReconfigurationSupportedByThisEndpoint;

	/**
	 * Starts false by Java default; the constructor sets only the support flag.
	 */
	private boolean _sctpDynamicAddressReconfigurationUsedInThisAssociation;

	public boolean getSCTPDynamicAddressReconfigurationSupportedByThisEndpoint()
	{
		return _sctpDynamicAddressReconfigurationSupportedByThisEndpoint;
	}

	public boolean getSCTPDynamicAddressReconfigurationUsedInThisAssociation()
	{
		return _sctpDynamicAddressReconfigurationUsedInThisAssociation;
	}

	public SCTPDynamicAddressReconfigurationSupportParameters(boolean dynamicAddressReconfigurationSupported)
	{
		setSCTPDynamicAddressReconfigurationSupportedByThisEndpoint(dynamicAddressReconfigurationSupported);
	}

	/**
	 * Package-private, unlike the setter for the usage flag, so only code in this package can
	 * change support after construction.
	 */
	void setSCTPDynamicAddressReconfigurationSupportedByThisEndpoint(boolean sctpDynamicAddressReconfigurationSupportedByThisEndpoint)
	{
		_sctpDynamicAddressReconfigurationSupportedByThisEndpoint = sctpDynamicAddressReconfigurationSupportedByThisEndpoint;
	}

	public void setSCTPDynamicAddressReconfigurationUsedInThisAssociation(boolean sctpDynamicAddressReconfigurationUsedInThisAssociation)
	{
		_sctpDynamicAddressReconfigurationUsedInThisAssociation = sctpDynamicAddressReconfigurationUsedInThisAssociation;
	}
}
