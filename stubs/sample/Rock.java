import bralaRio.ActiveAgent;

/** Sample simulation: a rock, which does nothing. */
public class Rock extends ActiveAgent {
}
