// Stand-in for the platform (kd.bos): the base class of list plug-ins, as the project's code calls it.
package kd.bos.list.plugin;

public class AbstractListPlugin {
}
