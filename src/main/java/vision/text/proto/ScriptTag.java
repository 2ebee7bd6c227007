/*
 * Empty abstract class; RecognizerOptionsBuilder's constructor takes it as its parameter type.
 */
package vision.text.proto;

abstract class ScriptTag {}
