package c.e.a;

/** Stand-in for the analytics agent's performance setting (shrunk name kept). */
public enum f_2 {
    a, b, c, d
}
