/*
 * Routes action events to jButtScale2Gray_actionPerformed on the VpeDemoProfessional given at
 * construction, passing each event unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VpeDemoProfessional_jButtScale2Gray_actionAdapter implements ActionListener
{
  VpeDemoProfessional adaptee;

  VpeDemoProfessional_jButtScale2Gray_actionAdapter(VpeDemoProfessional adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    adaptee.jButtScale2Gray_actionPerformed(actionEvent);
  }
}
