/*
 * An empty Serializable type with a fixed serialVersionUID, so its serialized class identity stays
 * the same across recompiles.
 */
package app.dao;

import java.io.Serializable;

public class SerializableMarker implements Serializable {
    private static final long serialVersionUID = -5214226247212182608L;
}
