/*
 * Relays window-destroyed and object-clicked events to the PicExp_ handlers of a
 * VpeDemoProfessional, calling each base adapter handler first.
 */
import com.idealSoftware.vpe.events.ObjectClickedEvent;
import com.idealSoftware.vpe.events.VpeEventAdapter;

import java.util.EventObject;

class VpeDemoProfessional_PicExpListener extends VpeEventAdapter
{
  VpeDemoProfessional adaptee;

  VpeDemoProfessional_PicExpListener(VpeDemoProfessional adaptee)
  {
    this.adaptee = adaptee;
  }

  public void AfterDestroyWindow(EventObject eventObject)
  {
    super.AfterDestroyWindow(eventObject);
    adaptee.PicExp_AfterDestroyWindow(eventObject);
  }

  public void ObjectClicked(ObjectClickedEvent objectClickedEvent)
  {
    super.ObjectClicked(objectClickedEvent);
    // The owner gets the same event object once the base handler returns.
    adaptee.PicExp_ObjectClicked(objectClickedEvent);
  }
}
