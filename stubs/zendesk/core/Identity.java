// Plain stand-in for the Zendesk support SDK (zendesk.*), which can't be had here.
package zendesk.core;

/** Who the support screens speak for. */
public interface Identity {
}
