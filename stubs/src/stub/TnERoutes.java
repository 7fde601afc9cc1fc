package stub;

/** Travel and expense endpoints of the stub backend. */
public class TnERoutes {

    static void register(StubServer s) {
    }
}
