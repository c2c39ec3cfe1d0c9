package fm.websync;

/**
 * Base class of the arguments of a callback run when an operation succeeds.
 */
public abstract class BaseSuccessArgs extends BaseOutputArgs {
}
