/*
 * Empty abstract class; DetectorOptionsBuilder's constructor takes it as its parameter type.
 */
package vision.text.proto;

abstract class LabelTag {}
