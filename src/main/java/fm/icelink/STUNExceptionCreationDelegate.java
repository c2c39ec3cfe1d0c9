package fm.icelink;

public class STUNExceptionCreationDelegate {

    /**
     * A function that creates a STUN exception. Throw the exception to raise
     * it.
     *
     * @param args The parameters for the creation method.
     */
    public STUNException invoke(STUNExceptionCreationArgs args) {


        // This base implementation creates nothing and returns null; a caller that throws the
        // result must check for null first.
        return null;

    }

}
