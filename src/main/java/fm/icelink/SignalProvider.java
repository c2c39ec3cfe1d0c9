/*
 * Base for signalling transports in one conference. Subclasses implement start, stop and the
 * sending of candidates and offers or answers. Incoming messages reach listeners through
 * raiseCandidate and raiseOfferAnswer. Listeners register through the package-private add and
 * remove methods, which merge handlers into one combined delegate per event.
 */
package fm.icelink;

import fm.Delegate;
import fm.Dynamic;
import fm.SingleAction;

public abstract class SignalProvider extends Dynamic
{
    //
    //  Private
    //
    private String _conferenceId;
    private SingleAction<ReceiveCandidateArgs> _receivedCandidate;
    private SingleAction<ReceiveOfferAnswerArgs> _receivedOfferAnswer;

    //
    //  Events
    //

    SingleAction<ReceiveCandidateArgs> addReceivedCandidate(SingleAction<ReceiveCandidateArgs> handler)
    {
        _receivedCandidate = Delegate.combine(_receivedCandidate, handler);
        // Returns the same handler so the caller can keep it and later pass it to
        // removeReceivedCandidate.
        return handler;
    }

    SingleAction<ReceiveOfferAnswerArgs> addReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> handler)
    {
        _receivedOfferAnswer = Delegate.combine(_receivedOfferAnswer, handler);
        return handler;
    }

    //
    //  Methods
    //

    public void raiseCandidate(ReceiveCandidateArgs args)
    {
        // Reading the field once into a local means the null check and the invoke use the same
        // delegate, even if a handler is removed in between.
        SingleAction<ReceiveCandidateArgs> handler = _receivedCandidate;
        if (handler != null)
        {
            handler.invoke(args);
        }
    }

    public void raiseOfferAnswer(ReceiveOfferAnswerArgs args)
    {
        SingleAction<ReceiveOfferAnswerArgs> handler = _receivedOfferAnswer;
        if (handler != null)
        {
            handler.invoke(args);
        }
    }

    public abstract void sendCandidate(SendCandidateArgs args);

    public abstract void sendOfferAnswer(SendOfferAnswerArgs args);

    public abstract void start(StartArgs args);

    public abstract void stop(StopArgs args);

    void removeReceivedCandidate(SingleAction<ReceiveCandidateArgs> handler)
    {
        _receivedCandidate = Delegate.remove(_receivedCandidate, handler);
    }

    void removeReceivedOfferAnswer(SingleAction<ReceiveOfferAnswerArgs> handler)
    {
        _receivedOfferAnswer = Delegate.remove(_receivedOfferAnswer, handler);
    }

    //
    //  Properties
    //

    public String getConferenceId()
    {
        return _conferenceId;
    }

    /**
     * Private, so the conference id is fixed by the constructor.
     */
    private void setConferenceId(String value)
    {
        _conferenceId = value;
    }

    //
    //  Constructors
    //

    public SignalProvider(String conferenceId)
    {
        setConferenceId(conferenceId);
    }
}
