package fm.websync;

/**
 * Base class of the arguments of the publisher's response events.
 */
public abstract class BasePublisherResponseEventArgs extends Extensible {
}
