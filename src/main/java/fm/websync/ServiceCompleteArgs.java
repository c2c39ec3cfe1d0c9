package fm.websync;

/**
 * Arguments of the callback run after a service call, whether it succeeded or failed.
 */
public class ServiceCompleteArgs extends BaseOutputArgs {
}
