import bralaRio.ActiveAgent;

/** Sample simulation: a wire, which does nothing; its depictions join to the wires beside it. */
public class Wire extends ActiveAgent {
}
