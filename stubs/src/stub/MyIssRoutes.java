package stub;

/** My ISS endpoints: personal info, payslips, leave, downloads of the stub backend. */
public class MyIssRoutes {

    static void register(StubServer s) {
    }
}
