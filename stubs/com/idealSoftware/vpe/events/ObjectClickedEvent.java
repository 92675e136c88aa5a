/*
 * Stand-in for the document engine's click event (not the engine itself): the control that
 * shows the object and the id that the object was drawn with.
 */
package com.idealSoftware.vpe.events;

import java.util.EventObject;

public class ObjectClickedEvent extends EventObject {

    private final int objectID;

    public ObjectClickedEvent(Object source, int objectID) {
	super(source);
	this.objectID = objectID;
    }

    public int getObjectID() {
	return objectID;
    }
}
