/*
 * Relays a window-destroyed event to the AfterDestroyWindow method of a VpeDemoProfessional, after
 * the base adapter's own handler.
 */
import com.idealSoftware.vpe.events.VpeEventAdapter;

import java.util.EventObject;

class VpeDemoProfessional_DestroyListener extends VpeEventAdapter
{
  VpeDemoProfessional adaptee;

  VpeDemoProfessional_DestroyListener(VpeDemoProfessional adaptee)
  {
    this.adaptee = adaptee;
  }

  public void AfterDestroyWindow(EventObject eventObject)
  {
    super.AfterDestroyWindow(eventObject);
    adaptee.AfterDestroyWindow(eventObject);
  }
}
