package fm.websync;

/**
 * Base class of the arguments of the hooks run after an operation and its callbacks; they carry
 * the same reply or exception as the response hooks.
 */
public abstract class BaseClientEndEventArgs extends BaseClientResponseEventArgs {
}
