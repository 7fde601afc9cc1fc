package stub;

/** Helpdesk and incident call endpoints (also the sync paths the T&E call log posts) of the stub backend. */
public class CallRoutes {

    static void register(StubServer s) {
    }
}
