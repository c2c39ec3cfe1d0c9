/*
 * Native context that owns one Link and exposes it to ActionScript. The constructor turns Link
 * events into status events, and getFunctions maps ActionScript function names to wrappers that
 * share this context. Two queues carry received RTP and RTCP data from link events to later
 * ActionScript calls. On a receive event the args are queued first and a payload-free status event
 * follows, and ActionScript then calls receiveRTP or receiveRTCP, which each pop one entry. Each
 * queue has its own lock, so RTP and RTCP traffic do not contend for one lock.
 */
package fm.icelink;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import fm.Log;
import fm.SingleAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdobeLink
   extends FREContext
{
   /**
    * Created once in the constructor; the wrappers from getFunctions reach the link through this
    * package-private field.
    */
   Link link;
   // Received packets wait here until ActionScript fetches them through receiveRTCP/receiveRTP.
   private Queue<LinkReceiveRTCPArgs> receiveRTCPArgsQueue = new LinkedList<LinkReceiveRTCPArgs>();
   /**
    * Guards receiveRTCPArgsQueue, since LinkedList is not synchronized and pushes happen in link
    * event handlers while pops happen in ActionScript calls.
    */
   private Object receiveRTCPArgsQueueLock = new Object();
   private Queue<LinkReceiveRTPArgs> receiveRTPArgsQueue = new LinkedList<LinkReceiveRTPArgs>();
   /**
    * Guards the RTP queue and is kept separate from the RTCP lock, so the two packet kinds do not
    * wait on each other.
    */
   private Object receiveRTPArgsQueueLock = new Object();

   public AdobeLink()
   {
      super();

      // Registers this context with the log provider, and dispose removes it, so these two calls
      // must stay paired.
      AdobeLogProvider.addContext(this);

      // Captured so the anonymous listeners below can dispatch status events on this context.
      final AdobeLink adobeLink = this;

      this.link = new Link();
      // Each listener turns a Link event into a status event whose code is the event name and
      // whose level carries the event data, as JSON where the data is an object.
      this.link.addOnCandidate(new SingleAction<LinkCandidateArgs>()
      {
         @Override
         public void invoke(LinkCandidateArgs e)
         {
            adobeLink.dispatchStatusEventAsync("onCandidate", e.getCandidate().toJson());
         }
      });
      this.link.addOnDown(new SingleAction<LinkDownArgs>()
      {
         @Override
         public void invoke(LinkDownArgs e)
         {
            // The level is the exception message and the reason joined by a pipe; for example,
            // message X and reason Y give X|Y.
            adobeLink.dispatchStatusEventAsync("onDown", e.getException().getMessage() + "|" + e.getReason());
         }
      });
      this.link.addOnInit(new SingleAction<LinkInitArgs>()
      {
         @Override
         public void invoke(LinkInitArgs e)
         {
            // The initiator flag is sent as the literal text true or false.
            adobeLink.dispatchStatusEventAsync("onInit", e.getInitiator() ? "true" : "false");
         }
      });
      this.link.addOnOfferAnswer(new SingleAction<LinkOfferAnswerArgs>()
      {
         @Override
         public void invoke(LinkOfferAnswerArgs e)
         {
            adobeLink.dispatchStatusEventAsync("onOfferAnswer", e.getOfferAnswer().toJson());
         }
      });
      this.link.addOnReceiveRTCP(new SingleAction<LinkReceiveRTCPArgs>()
      {
         @Override
         public void invoke(LinkReceiveRTCPArgs e)
         {
            try {
               // Queue first, then notify: if the event went out first, ActionScript could call
               // receiveRTCP before the args were queued and pop from an empty queue.
               adobeLink.pushReceiveRTCPArgs(e);
               adobeLink.dispatchStatusEventAsync("onReceiveRTCP", "");
            } catch (Exception ex) {
               Log.error("Could not raise Link.onReceiveRTCP", ex);
            }
         }
      });
      this.link.addOnReceiveRTP(new SingleAction<LinkReceiveRTPArgs>()
      {
         @Override
         public void invoke(LinkReceiveRTPArgs e)
         {
            try {
               // Same order as for RTCP, with one queued entry per event, so each onReceiveRTP
               // should be answered by one receiveRTP call or the queue keeps growing.
               adobeLink.pushReceiveRTPArgs(e);
               adobeLink.dispatchStatusEventAsync("onReceiveRTP", "");
            } catch (Exception ex) {
               Log.error("Could not raise Link.onReceiveRTP", ex);
            }
         }
      });
      this.link.addOnUp(new SingleAction<LinkUpArgs>()
      {
         @Override
         public void invoke(LinkUpArgs e)
         {
            // The level is the negotiated streams serialized as one JSON string.
            adobeLink.dispatchStatusEventAsync("onUp", Stream.toJsonMultiple(e.getNegotiatedStreams()));
         }
      });
   }

   public void dispose()
   {
      // Undoes the log provider registration made in the constructor.
      AdobeLogProvider.removeContext(this);
   }

   /**
    * The runtime calls this to learn which native functions ActionScript may call. Each name maps
    * to a new wrapper bound to this context, so the names must match the ones ActionScript uses.
    */
   public Map<String,FREFunction> getFunctions()
   {
      final AdobeLink aThis = this;

      Map<String,FREFunction> functionMap = new HashMap<String,FREFunction>();
      functionMap.put("getSuppressPrivateCandidates", new GetSuppressPrivateCandidates(aThis));
      functionMap.put("setSuppressPrivateCandidates", new SetSuppressPrivateCandidates(aThis));
      functionMap.put("getSuppressPublicCandidates", new GetSuppressPublicCandidates(aThis));
      functionMap.put("setSuppressPublicCandidates", new SetSuppressPublicCandidates(aThis));
      functionMap.put("getSuppressRelayCandidates", new GetSuppressRelayCandidates(aThis));
      functionMap.put("setSuppressRelayCandidates", new SetSuppressRelayCandidates(aThis));
      functionMap.put("getRtpPortMin", new GetRtpPortMin(aThis));
      functionMap.put("setRtpPortMin", new SetRtpPortMin(aThis));
      functionMap.put("getRtpPortMax", new GetRtpPortMax(aThis));
      functionMap.put("setRtpPortMax", new SetRtpPortMax(aThis));
      functionMap.put("getRelayUsername", new GetRelayUsername(aThis));
      functionMap.put("setRelayUsername", new SetRelayUsername(aThis));
      functionMap.put("getRelayRealm", new GetRelayRealm(aThis));
      functionMap.put("setRelayRealm", new SetRelayRealm(aThis));
      functionMap.put("getRelayPassword", new GetRelayPassword(aThis));
      functionMap.put("setRelayPassword", new SetRelayPassword(aThis));
      functionMap.put("getCandidateMode", new GetCandidateMode(aThis));
      functionMap.put("setCandidateMode", new SetCandidateMode(aThis));
      functionMap.put("getEarlyCandidatesTimeout", new GetEarlyCandidatesTimeout(aThis));
      functionMap.put("setEarlyCandidatesTimeout", new SetEarlyCandidatesTimeout(aThis));
      functionMap.put("getServerAddresses", new GetServerAddresses(aThis));
      functionMap.put("setServerAddresses", new SetServerAddresses(aThis));
      functionMap.put("getStreams", new GetStreams(aThis));
      functionMap.put("setStreams", new SetStreams(aThis));
      functionMap.put("receiveRTCP", new ReceiveRTCP(aThis));
      functionMap.put("receiveRTP", new ReceiveRTP(aThis));
      functionMap.put("initializeInternal", new InitializeInternal(aThis));
      functionMap.put("createInternal", new CreateInternal(aThis));
      functionMap.put("acceptInternal", new AcceptInternal(aThis));
      functionMap.put("addRemoteCandidateInternal", new AddRemoteCandidateInternal(aThis));
      functionMap.put("closeInternal", new CloseInternal(aThis));
      functionMap.put("sendRTPInternal", new SendRTPInternal(aThis));
      functionMap.put("sendRTCPInternal", new SendRTCPInternal(aThis));

      return functionMap;
   }

   /**
    * Appends under the RTCP lock; it is called from the onReceiveRTCP listener.
    */
   final void pushReceiveRTCPArgs(LinkReceiveRTCPArgs e)
   {
      synchronized (this.receiveRTCPArgsQueueLock)
      {
         this.receiveRTCPArgsQueue.add(e);
      }
   }

   final void pushReceiveRTPArgs(LinkReceiveRTPArgs e)
   {
      synchronized (this.receiveRTPArgsQueueLock)
      {
         this.receiveRTPArgsQueue.add(e);
      }
   }

   /**
    * Removes the oldest entry. Queue.remove throws NoSuchElementException on an empty queue, and
    * ReceiveRTCP catches and logs that exception.
    */
   final LinkReceiveRTCPArgs popReceiveRTCPArgs()
   {
      synchronized (this.receiveRTCPArgsQueueLock)
      {
         return this.receiveRTCPArgsQueue.remove();
      }
   }

   /**
    * Works like popReceiveRTCPArgs for RTP, and entries come out in arrival order.
    */
   final LinkReceiveRTPArgs popReceiveRTPArgs()
   {
      synchronized (this.receiveRTPArgsQueueLock)
      {
         return this.receiveRTPArgsQueue.remove();
      }
   }
}
