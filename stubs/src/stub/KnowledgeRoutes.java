package stub;

/** Notification and knowledge bank endpoints of the stub backend. */
public class KnowledgeRoutes {

    static void register(StubServer s) {
    }
}
