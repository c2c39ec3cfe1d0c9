/*
 * Base for UDP candidates that holds the message broker; subclasses assign it through the
 * protected setter, and the getter returns null until then.
 */
package fm.icelink;

abstract class ICEUdpCandidate extends ICECandidate
{
//	#region Fields

		private ICEUdpMessageBroker _messageBroker;

//	#endregion

//	#region Constructors

		public ICEUdpCandidate(
			String foundation,
			int componentId,
			int priority,
			String ipAddress,
			int port
		)
		{
			super(foundation, componentId, priority, ipAddress, port);
		}

//	#endregion

//	#region Properties

		public ICEUdpMessageBroker getMessageBroker()
		{
			return _messageBroker;
		}
		protected void setMessageBroker(ICEUdpMessageBroker value)
		{
			_messageBroker = value;
		}

//	#endregion
}
