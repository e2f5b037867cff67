package unnamed;

/** Stand-in for the SMS billing SDK's session start: there is no billing session to open. */
public final class SessionInit {
}
