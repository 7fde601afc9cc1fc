package stub;

/** Attendance endpoints of the stub backend. */
public class AttendanceRoutes {

    static void register(StubServer s) {
    }
}
