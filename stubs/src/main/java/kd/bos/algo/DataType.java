// Stand-in for the platform (kd.bos): the data types of data set columns.
package kd.bos.algo;

public enum DataType {
    LongType, StringType, BigDecimalType, TimestampType
}
