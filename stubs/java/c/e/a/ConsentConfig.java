package c.e.a;

/**
 * Stand-in for the analytics agent's consent config (not served), the config type of
 * app.runtime.ConsentProvider; it holds nothing.
 */
public class ConsentConfig {
}
