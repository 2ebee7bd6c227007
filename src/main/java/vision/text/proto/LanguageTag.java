/*
 * Empty abstract class; ScanConfigBuilder's constructor takes it as its parameter type.
 */
package vision.text.proto;

abstract class LanguageTag {}
