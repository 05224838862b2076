// Stand-in for the platform (kd.bos): the base of a report list's columns.
package kd.bos.entity.report;

public abstract class AbstractReportColumn {
}
