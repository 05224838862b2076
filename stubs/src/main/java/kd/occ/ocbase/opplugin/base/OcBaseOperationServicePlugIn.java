// Stand-in for the product's base module (kd.occ.ocbase): the base of the app's operation plug-ins.
package kd.occ.ocbase.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class OcBaseOperationServicePlugIn extends AbstractOperationServicePlugIn {
}
