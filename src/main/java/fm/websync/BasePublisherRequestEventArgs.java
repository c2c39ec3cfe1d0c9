package fm.websync;

/**
 * Base class of the arguments of the publisher's request events.
 */
public abstract class BasePublisherRequestEventArgs extends Extensible {
}
