/*
 * Connects a Swing action source to the VpeDemoProfessional given at construction, so the handler
 * runs on whatever thread fires the event, normally Swing's event thread.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes each action event unchanged to the demo's jButtPicExp_actionPerformed handler.
 */
class VpeDemoProfessional_jButtPicExp_actionAdapter implements ActionListener
{
  VpeDemoProfessional adaptee;

  VpeDemoProfessional_jButtPicExp_actionAdapter(VpeDemoProfessional adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent actionEvent)
  {
    adaptee.jButtPicExp_actionPerformed(actionEvent);
  }
}
