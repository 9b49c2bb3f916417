package handler;

/** A step that hands every product on. */
public abstract class NoOpHandler extends StepHandler {
}
