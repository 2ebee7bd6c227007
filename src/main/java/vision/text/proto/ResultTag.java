/*
 * Empty abstract class; ModelResultBuilder's constructor takes it as its parameter type.
 */
package vision.text.proto;

abstract class ResultTag {}
