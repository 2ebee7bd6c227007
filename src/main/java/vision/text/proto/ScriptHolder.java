/*
 * Empty abstract type naming the parameter of BoxBuilder's constructor.
 */
package vision.text.proto;

abstract class ScriptHolder {}
