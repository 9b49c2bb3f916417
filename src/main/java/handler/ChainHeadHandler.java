package handler;

/** The start of the chain: hands every product on. */
public abstract class ChainHeadHandler extends StepHandler {
}
