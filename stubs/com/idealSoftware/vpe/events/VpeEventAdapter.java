/*
 * Stand-in for the document engine's event adapter (not the engine itself): a control hands its
 * events to the adapter given to setVpeListener; these methods do nothing, subclasses override them.
 */
package com.idealSoftware.vpe.events;

import java.util.EventObject;

public class VpeEventAdapter {

    /** the preview window was closed; the source is the control */
    public void AfterDestroyWindow(EventObject eventObject) {
    }

    /** a viewable object with an id other than 0 was clicked in the preview */
    public void ObjectClicked(ObjectClickedEvent objectClickedEvent) {
    }
}
