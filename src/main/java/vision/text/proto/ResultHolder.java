/*
 * Empty abstract type naming the parameter of ConfigBuilder's constructor.
 */
package vision.text.proto;

abstract class ResultHolder {}
