package handler;

/** The unit step: a product is sold in the unit it came with. */
public abstract class UnitHandler extends StepHandler {
}
