// Stand-in for the platform (kd.bos): the event after an operation ran on a form.
package kd.bos.form.events;

public class AfterDoOperationEventArgs {
}
